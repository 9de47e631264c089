package app.callbacks;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.SolritoMemberCenterActivity;
import com.lanvizo.solrito.api.model.BasicModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member center's logout: a 200 clears the stored member and closes the screen with RESULT_OK,
 * so the caller reloads; any other status shows the server message and stays.
 */
public final class MemberCenterLogoutCallback implements Callback<BasicModel> {
    public final SolritoMemberCenterActivity activity;

    public MemberCenterLogoutCallback(SolritoMemberCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        activity.dismissProgress();
        if (response.raw().code() == 200) {
            AppUtils.logout(activity);
            activity.setResult(SolritoMemberCenterActivity.RESULT_OK);
            activity.finish();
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
