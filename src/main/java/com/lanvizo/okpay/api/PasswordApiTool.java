/*
 * Sends a new password and its confirmation to the set_password endpoint as a PUT request body.
 * The JSON of code, account and both passwords is encoded with OkpayUtils.encodeParameters and
 * wrapped in a text RequestBody, unlike the path-segment GET calls elsewhere. The ResultCallback
 * gets no data, only onConfirm or onFailure, while a message from the server's error body is shown
 * as a toast.
 */
package com.lanvizo.okpay.api;

import android.content.Context;


import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordApiTool {

    private static final String TAG = PasswordApiTool.class.getSimpleName();

    /**
     * Uses OkpayUtils.mAccount as it stands without reloading it from shared preferences, so it
     * must already be set. A 200 calls onConfirm; non-200 replies and network failures call
     * onFailure.
     */
    public static void setPassword(final Context context, String strPwd, String strAgainPwd, final ResultCallback callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.putOpt("code", OkpayUtils.mCode);
            jsonParams.putOpt("account", OkpayUtils.mAccount);
            // Both passwords are sent as given; nothing here compares them or checks for empty
            // values.
            jsonParams.putOpt("password", strPwd);
            jsonParams.putOpt("password_again", strAgainPwd);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        String params = jsonParams.toString();
        String encodeParams = OkpayUtils.encodeParameters(params);

        // The body is the encoded string, not raw JSON, labelled with a text media type.
        RequestBody api_params = RequestBody.create(MediaType.parse("application/text; charset=utf-8"), encodeParams);
        String bearerToken = OkpayUtils.getAuthHeader();

        Call<BasicModel> call = APIClient.getInstance().create(UsersApi.class).putSetPassword(bearerToken, api_params);
        call.enqueue(new Callback<BasicModel>() {

            @Override
            public void onResponse(final Call<BasicModel> call, final Response<BasicModel> response) {
                okhttp3.Response raw = response.raw();
                String message = raw.message();
                // The status is read from the raw okhttp response, which gives the same code as
                // response.code().
                int responseCode = raw.code();
                if(responseCode == 200) {
                    callback.onConfirm();
                } else {
                    // onFailure runs before the error body is read, so the caller learns of the
                    // failure even when the body cannot be read or parsed and no toast appears.
                    callback.onFailure();
                    JSONObject l_ResultJson = null;
                    // 解碼顯示訊息
                    try {
                        // The error body is read once as a string and parsed as a JSON object. An
                        // IOException while reading, or text that isn't a JSON object, skips the
                        // toast.
                        String errorBody = new String(response.errorBody().string());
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
            public void onFailure(Call<BasicModel> call, Throwable t) {
                t.printStackTrace();
                callback.onFailure();
                OkpayUtils.showNetworkErrorAlert(context);
            }
        });
    }
}
