/*
 * Screen for the forgotten-password flow. sendForgetPasswordRequest puts the stored account and
 * code into JSON, encodes it with OkpayUtils.encodeParameters and sends it with the auth header
 * through UsersApi.getForget. Both outcomes dismiss the progress dialog first, then notify the
 * optional callback or show an error. onCreate sets the title ("forgot password") and makes a tap
 * on the container close the soft keyboard.
 */
package com.lanvizo.okpay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wa.b_2;
import wa.d;
import wa.e0_2;

public class ForgetPasswordActivity2 extends TitleBarActivity {
    private LinearLayout containerLayout;

    /**
     * Both outcomes call dismissProgressDialog, which does nothing when no dialog is attached, so
     * callers may show the dialog before calling this.
     */
    public final void sendForgetPasswordRequest(final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // putOpt skips a null value, so a missing code or account is left out of the body
            // instead of being sent as null.
            params.putOpt("code", OkpayUtils.mCode);
            params.putOpt("account", OkpayUtils.mAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String _parameters = OkpayUtils.encodeParameters(params.toString());
        APIClient.getInstance().b(UsersApi.class)
                .getForget(
                        OkpayUtils.getAuthHeader(),
                        _parameters
                ).n(new d<BasicModel>() {
            @Override
            public void onFailure(b_2<BasicModel> call, Throwable t) {
                dismissProgressDialog();
                if (callback != null) {
                    callback.onFailure();
                }

                // The callback's onFailure runs before the alert appears.
                OkpayUtils.showNetworkErrorAlert(ForgetPasswordActivity2.this);
            }

            @Override
            public void onResponse(b_2<BasicModel> call, e0_2<BasicModel> response) {
                dismissProgressDialog();
                // Only the value 200 confirms the callback. Any other value shows the error toast,
                // and the callback gets no onFailure.
                if (response.a.d_3 == 200) {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                } else {
                    OkpayUtils.showApiResponseErrorToast(ForgetPasswordActivity2.this, response);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText("忘記密碼");

        containerLayout = findViewById(R.id.ll_container);

        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View currentFocus = getCurrentFocus();
                // Hiding the keyboard needs the focused view's window token. With nothing focused,
                // the tap does nothing.
                if (currentFocus != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        });
    }
}
