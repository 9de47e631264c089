/*
 * Sends a PATCH to the member set_addition endpoint and reports the outcome asynchronously through
 * a ResultHandler. The request body is the caller's string passed through AppUtils.encrypt, and
 * the Authorization header comes from AppUtils.getBasicAuthHeader. An HTTP 200 calls onCancel on
 * the handler. Any other status, or a transport failure, calls onReset and then either toasts the
 * error body's "message" field or shows the no-network dialog.
 */
package com.lanvizo.solrito.api;

import android.content.Context;
import android.widget.Toast;


import com.lanvizo.solrito.api.model.BasicModel;

import app.auth.ResultHandler;

import app.solrito.util.AppUtils;


import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetAdditionApiTool {
    private static String TAG = "SetAdditionApiTool";

    public static void patchSetAddition(final Context context, String encrypted_string, final ResultHandler handler) {
        String addition = AppUtils.encrypt(encrypted_string);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), addition);
        String accessToken = AppUtils.getBasicAuthHeader();
        APIClient.getInstance().create(UsersApi.class).patchSetAddition(accessToken, body).enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                // Only an exact 200 counts as success, so other 2xx codes such as 204 take the
                // error branch.
                if (response.raw().code() == 200) {
                    handler.onCancel();
                } else {
                    // onReset runs before the error body is read, so the handler is told about the
                    // failure even when the body is absent or unreadable.
                    handler.onReset();
                    if (response.errorBody() == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = null;
                        // string() consumes the error body and may throw IOException, which the
                        // outer catch handles.
                        String stringResults = new String(response.errorBody().string());
                        try {
                            jsonObject = new JSONObject(stringResults);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The error body may not be JSON; only show a message when it could be parsed
                        if (jsonObject != null) {
                            // optString does not throw when the key is missing, so a JSON body
                            // without "message" still produces a toast, holding optString's
                            // default text.
                            Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<BasicModel> call, Throwable throwable) {
                // Any Throwable reaching here, such as a connection error or timeout, is treated
                // as no network.
                handler.onReset();
                AppUtils.showNoNetworkDialog(context);
            }
        });
    }

}
