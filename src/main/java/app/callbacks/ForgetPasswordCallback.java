package app.callbacks;

import android.content.Intent;

import app.auth.ResultHandler;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.ForgetPasswordActivity;
import com.lanvizo.solrito.ForgetPasswordCapchaActivity;

/**
 * Answer to the forgot-password request of the first step: once the code is sent, the code screen
 * opens with the phone number as its "data".
 */
public final class ForgetPasswordCallback implements ResultHandler {

    public final ForgetPasswordActivity activity;

    public ForgetPasswordCallback(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChoose(String area) {
    }

    @Override
    public void onCancel() {
        Intent intent = new Intent(activity, ForgetPasswordCapchaActivity.class);
        intent.putExtra("data", AppUtils.account);
        activity.startActivity(intent);
    }

    @Override
    public void onReset() {
        activity.dismissProgress();
    }
}
