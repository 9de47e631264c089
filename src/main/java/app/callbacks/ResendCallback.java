package app.callbacks;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.RegisterActivity;
import com.lanvizo.solrito.api.model.BasicModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answer to api/member/resend during sign-up. With goNext (a phone that already had a code sent)
 * a 200 moves on to the code step; otherwise the code step stays where it is.
 */
public final class ResendCallback implements Callback<BasicModel> {

    public final RegisterActivity activity;
    public final boolean goNext;

    public ResendCallback(RegisterActivity activity, boolean goNext) {
        this.activity = activity;
        this.goNext = goNext;
    }

    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        activity.dismissProgress();
        if (response.code() == 200) {
            if (goNext) {
                activity.goNextPage();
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
