package callbacks;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.OkMallToOkPayHub;
import com.lanvizo.solrito.api.model.BasicModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Ends the mall payment after the member logged out inside the wallet: a 200 clears the stored
 * member here too; either way the hub closes with RESULT_CANCELED and no payment result.
 */
public final class PayHubLogoutCallback implements Callback<BasicModel> {
    public final OkMallToOkPayHub activity;

    public PayHubLogoutCallback(OkMallToOkPayHub activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        if (response.code() == 200) {
            AppUtils.logout(activity);
        }
        activity.finish();
    }

    @Override
    public void onFailure(Call<BasicModel> call, Throwable t) {
        activity.finish();
    }
}
