/*
 * Changes the account's password by encrypting a JSON body with the user name code,
 * AppUtils.account and both password entries and sending it with UsersApi.putSetPassword. The
 * outcome goes to a ResultHandler, which must not be null because every path calls it without a
 * check.
 */
package com.lanvizo.solrito.api;

import android.content.Context;
import android.widget.Toast;


import app.auth.ResultHandler;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.model.BasicModel;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordApiTool {

    private static final String TAG = "PasswordApiTool";

    /**
     * The method itself does not compare password and password_again; both are sent as given.
     */
    public static void setPassword(final Context context, final String password, final String password_again,
                                   final ResultHandler callback) {

        JSONObject postJSONObject = new JSONObject();
        try {
            postJSONObject.putOpt("code", AppUtils.userName);
            // Uses AppUtils.account as it is in memory, not reloaded from preferences; if it is
            // null, putOpt omits the key.
            postJSONObject.putOpt("account", AppUtils.account);
            postJSONObject.putOpt("password", password);
            postJSONObject.putOpt("password_again", password_again);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonData = AppUtils.encrypt(postJSONObject.toString());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
        String base64Auth = AppUtils.getBasicAuthHeader();
        UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
        Call<BasicModel> call = usersApi.putSetPassword(base64Auth, requestBody);
        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                okhttp3.Response httpResponse = response.raw();
                String message = httpResponse.message();
                // A 200 calls onCancel. On other statuses the error is shown and onReset is
                // called.
                switch (httpResponse.code()) {
                    case 200:
                        callback.onCancel();
                        break;
                    default:
                        callback.onReset();
                        // onReset runs before the error body is read, so the handler is reset even
                        // if reading or parsing that body fails.
                        try {
                            // An OkHttp response body can be read only once. The text is expected
                            // to be JSON; a body that does not parse is only logged, and no toast
                            // appears.
                            String errorResponse = new String(response.errorBody().string());
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(errorResponse);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (jsonObject != null) {
                                // optString returns an empty string when there is no message
                                // field, so the toast may be empty.
                                message = jsonObject.optString("message");
                                Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (IOException e) {
                            // handle failure to read error
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                // A transport failure shows the no-network dialog and calls onReset.
                t.printStackTrace();
                callback.onReset();
                AppUtils.showNoNetworkDialog(context);
            }
        });
    }
}
