/*
 * Calls the UsersApi auth endpoint with only the Basic auth header and reports to an
 * ActionCallback. On a 200 the decrypted items go to onSuccessCallback; any other status gives
 * onFailureCallback an empty string.
 */
package com.lanvizo.solrito.api;

import android.content.Context;
import android.text.TextUtils;

import app.auth.ActionCallback;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.model.BasicModel;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OkPayAPITool {

    private static final String TAG = "OkPayAPITool";

    /**
     * It sends no account or body and reads no preference, so it runs with no stored account. A
     * 200 without a body or with empty items yields an empty string, still reported as success. On
     * a transport failure, onFailureCallback runs before the no-network dialog.
     */
    public static void getOkPayAPITest(final Context context, final ActionCallback callback) {

        String base64Auth = AppUtils.getBasicAuthHeader();

        UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
        Call<BasicModel> call = usersApi.getAuth(base64Auth);
        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                final okhttp3.Response httpResponse = response.raw();
                switch (httpResponse.code()) {
                    case HttpURLConnection.HTTP_OK:
                        final BasicModel basicModel = response.body();
                        String data = "";
                        if (basicModel != null) {
                            if (basicModel.items != null && !TextUtils.isEmpty(basicModel.items.toString())) {
                                data = AppUtils.decrypt(basicModel.items.toString());
                            }
                        }
                        callback.onSuccessCallback(data, context);
                        break;
                    default:
                        AppUtils.parseResponseMessage(response);
                        callback.onFailureCallback("", context);
                        break;
                }
            }

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                callback.onFailureCallback("", context);
                AppUtils.showNoNetworkDialog(context);
            }
        });
    }
}
