/*
 * Sends caller-built text to the set_addition endpoint as a PATCH and reports the outcome to a
 * ResultCallback through onConfirm or onFailure. The string is passed whole through
 * OkpayUtils.encodeParameters and nothing is added to it here, so any fields the server needs,
 * such as code or account, have to be in strBody already.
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

public class SetAdditionApiTool {

    private static String TAG = SetAdditionApiTool.class.getSimpleName();

    public static void patchSetAddition(final Context context, String strBody, final ResultCallback callback) {

        String encodeParams = OkpayUtils.encodeParameters(strBody);

        // The encoded text is labelled application/json here, while the password call labels the
        // same kind of encoded body as text.
        RequestBody api_params = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encodeParams);
        String bearerToken = OkpayUtils.getAuthHeader();

        Call<BasicModel> call = APIClient.getInstance().create(UsersApi.class).patchSetAddition(bearerToken, api_params);

        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                int responseCode = response.code();
                if(responseCode == 200) {
                    callback.onConfirm();
                } else {
                    // onFailure is called first, so it fires even when there is no error body or
                    // the body isn't valid JSON.
                    callback.onFailure();
                    if (response.errorBody() == null) {
                        return;
                    }
                    try {
                        String errorBody = new String(response.errorBody().string());
                        JSONObject l_ResultJson = null;
                        try {
                            // Only a body that parses as a JSON object leads to a toast. The toast
                            // shows its "message" field, and optString returns an empty string
                            // when that field is absent.
                            l_ResultJson = new JSONObject(errorBody);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (l_ResultJson != null) {
                            OkpayUtils.showErrorToast(context, l_ResultJson.optString("message"));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                callback.onFailure();
                OkpayUtils.showNetworkErrorAlert(context);
            }
        });
    }
}
