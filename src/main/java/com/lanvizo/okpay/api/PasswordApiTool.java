package com.lanvizo.okpay.api;

import android.content.Context;

import androidx.appcompat.widget.z_2;

import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import ga.c0_2;
import ga.v_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import wa.b_2;
import wa.d;
import wa.e0_2;

public class PasswordApiTool {

    private static final String TAG = PasswordApiTool.class.getSimpleName();

    /**
     * Uses OkpayUtils.mAccount as it stands without reloading it from shared preferences, so it
     * must already be set. The callback hears only success: non-200 replies and network failures
     * never call it.
     */
    public static void setPassword(final Context context, String strPwd, String strAgainPwd, final ResultCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.putOpt("code", OkpayUtils.mCode);
            jsonParams.putOpt("account", OkpayUtils.mAccount);
            jsonParams.putOpt("password", strPwd);
            jsonParams.putOpt("password_again", strAgainPwd);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        String params = jsonParams.toString();
        String encodeParams = OkpayUtils.encodeParameters(params);

        // The encoded string becomes the request body with media type "application/text;
        // charset=utf-8".
        c0_2 api_params = z_2.b(v_2.g, "application/text; charset=utf-8", encodeParams);
        String bearerToken = OkpayUtils.getAuthHeader();

        b_2<BasicModel> call = APIClient.getInstance().b(UsersApi.class).putSetPassword(bearerToken, api_params);
        call.n(new d<BasicModel>() {

            @Override
            public void onResponse(final b_2<BasicModel> call, final e0_2<BasicModel> response) {
                ga.e0_2 raw = response.a;
                String message = raw.c;
                int responseCode = raw.d_3;
                if(responseCode == 200) {
                    callback.onConfirm();
                } else {
                    JSONObject l_ResultJson = null;
                    // 解碼顯示訊息
                    try {
                        // A toast appears only when the error body parses as JSON. It shows the
                        // "message" field, or "" when that field is absent.
                        String errorBody = new String(response.c.n());
                        try {
                            l_ResultJson = new JSONObject(errorBody);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String resultMessage = "";
                        if (l_ResultJson != null) {
                            resultMessage = l_ResultJson.optString("message");
                            OkpayUtils.showErrorToast(context, l_ResultJson.optString("message"));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(b_2<BasicModel> call, Throwable t) {
                t.printStackTrace();
                OkpayUtils.showNetworkErrorAlert(context);
            }
        });
    }
}
