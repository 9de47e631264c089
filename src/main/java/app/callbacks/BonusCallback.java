/*
 * Reads the member's bonus and cash balances from the decrypted reply and passes them to
 * SolritoMemberCenterActivity.showBonus. The progress dialog is dismissed first on every reply and
 * failure.
 */
package app.callbacks;

import app.solrito.util.AppUtils;

import com.google.gson.Gson;
import com.lanvizo.solrito.SolritoMemberCenterActivity;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.api.model.Bonus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member center's balances on resume: a String items is decrypted and shown, any other items
 * shows both balances as 0.
 */
public final class BonusCallback implements Callback<BasicModel> {
    public final SolritoMemberCenterActivity activity;

    public BonusCallback(SolritoMemberCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        activity.dismissProgress();
        // The status comes from the raw OkHttp response; any code other than 200 shows the server
        // message and leaves the balances as they were.
        if (response.raw().code() == 200) {
            Object object = response.body().items;
            if (object instanceof String) {
                Bonus bonus = new Gson().fromJson(AppUtils.decrypt(object.toString()), Bonus.class);
                // A reply that parses to null, such as an empty string, shows nothing rather than
                // the 0 fallback.
                if (bonus != null) {
                    SolritoMemberCenterActivity.showBonus(activity, bonus.bonus, bonus.cash);
                }
            } else {
                SolritoMemberCenterActivity.showBonus(activity, "0", "0");
            }
        } else {
            AppUtils.showResponseMessage(activity, response);
        }
    }

    @Override
    public void onFailure(Call<BasicModel> call, Throwable t) {
        activity.dismissProgress();
        AppUtils.showNoNetworkDialog(activity);
    }
}
