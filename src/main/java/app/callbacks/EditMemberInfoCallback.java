/*
 * Handles the server's password check from SettingActivity, dismissing progress on every outcome.
 * A 200 status opens EditMemberInfoActivity, any other status shows the server's message, and a
 * network failure shows the no-network dialog.
 */
package app.callbacks;

import android.content.Intent;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.EditMemberInfoActivity;
import com.lanvizo.solrito.SettingActivity;
import com.lanvizo.solrito.api.model.BasicModel;

public final class EditMemberInfoCallback implements retrofit2.Callback<BasicModel> {
    public final SettingActivity activity;

    public EditMemberInfoCallback(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final retrofit2.Call<BasicModel> call, final retrofit2.Response<BasicModel> response) {
        this.activity.dismissProgress();
        // Reads the status from the underlying OkHttp response, the same value response.code()
        // returns.
        if (response.raw().code() == 200) {
            Intent it = new Intent();
            it.setClass(this.activity, EditMemberInfoActivity.class);
            this.activity.startActivity(it);
        } else {
            AppUtils.showResponseMessage(this.activity, response);
        }
    }

    @Override
    public void onFailure(final retrofit2.Call<BasicModel> call, final Throwable t) {
        this.activity.dismissProgress();
        AppUtils.showNoNetworkDialog(this.activity);
    }
}
