package app.callbacks;

import android.os.Bundle;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the three forgot-password screens: the shared title and the request that sends the SMS
 * code to AppUtils.account.
 */
public class ForgetPasswordActivity2 extends BaseToolbarActivity {

    /**
     * Asks api/member/forget for a code; ApiResponseCallback dismisses the progress and reports a
     * 200 through the callback's onCancel. A null callback is allowed.
     */
    public final void requestForgetPassword(ForgetPasswordCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("code", AppUtils.userName);
            params.putOpt("account", AppUtils.account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APIClient.getInstance().create(UsersApi.class)
                .getForget(AppUtils.getBasicAuthHeader(), AppUtils.encrypt(params.toString()))
                .enqueue(new ApiResponseCallback(this, callback));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("忘記密碼");
    }
}
