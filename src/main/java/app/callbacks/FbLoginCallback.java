/*
 * Handles the Facebook login reply: both outcomes dismiss the activity's progress, and only HTTP
 * 200 saves the phone input under "account" and finishes the activity.
 */
package app.callbacks;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.FbLoginActivity;
import com.lanvizo.solrito.api.model.BasicModel;

public final class FbLoginCallback implements retrofit2.Callback<BasicModel> {

    public final FbLoginActivity activity;

    public FbLoginCallback(FbLoginActivity fbLoginActivity) {
        this.activity = fbLoginActivity;
    }

    @Override
    public final void onFailure(retrofit2.Call<BasicModel> api, Throwable th) {
        this.activity.dismissProgress();
    }

    @Override
    public final void onResponse(retrofit2.Call<BasicModel> api, retrofit2.Response<BasicModel> apiResponse) {
        this.activity.dismissProgress();
        // Any other status, like a failure, leaves the activity open with no message.
        if (apiResponse.raw().code() == 200) {
            AppUtils.setPreference(this.activity, "account", this.activity.phoneInput.getEditableText().toString());
            this.activity.finish();
        }
    }
}
