/*
 * Reads the user profile and the app version from the server. Both profile methods reload
 * AppUtils.account from preferences and return with no callback when it is empty. Otherwise they
 * send the encrypted code and account through UsersApi.getProfile, and they differ only in the
 * callback type they report to. getAppVersion sends the SDK level instead and reports only on a
 * 200. On each handled 200 the response items are decrypted, giving an empty string when absent.
 */
package com.lanvizo.solrito.api;

import android.content.Context;
import android.text.TextUtils;

import app.auth.ActionCallback;
import app.auth.ResultHandler;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.model.BasicModel;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileApiTool {

    private static final String TAG = "ProfileApiTool";

    /**
     * setLoginInfo calls this after saving the account preference. The context passed in is the
     * one handed back to the callback. A non-200 shows the server message and gives
     * onFailureCallback an empty string. A transport failure reports failure and then shows the
     * no-network dialog.
     */
    public static void executeUserProfileData(final Context context, final ActionCallback callback) {

        // Overwrites the shared static account with the stored preference on each call.
        AppUtils.account = AppUtils.getPreference(context, "account");

        if (TextUtils.isEmpty(AppUtils.account))
            return;

        JSONObject postJSONObject = new JSONObject();
        try {
            postJSONObject.putOpt("code", AppUtils.userName);
            postJSONObject.putOpt("account", AppUtils.account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonData = AppUtils.encrypt(postJSONObject.toString());

        String base64Auth = AppUtils.getBasicAuthHeader();
        UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
        Call<BasicModel> call = usersApi.getProfile(base64Auth, jsonData);
        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                okhttp3.Response httpResponse = response.raw();
                final BasicModel basicModel = response.body();
                switch (httpResponse.code()) {
                    case HttpURLConnection.HTTP_OK:
                        String data = "";
                        if (basicModel != null) {
                            if (basicModel.items != null && !TextUtils.isEmpty(basicModel.items.toString())) {
                                data = AppUtils.decrypt(basicModel.items.toString());
                            }
                        }
                        callback.onSuccessCallback(data, context);
                        break;
                    default:
                        AppUtils.showResponseMessage(context, response);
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

    /**
     * Sends sdk under the key SDK and needs no account. A 200 calls onCancel and then onChoose
     * with the decrypted data, in that order. Other statuses and transport failures call no
     * handler method, so the caller receives nothing.
     */
    public static void getAppVersion(final Context context, final int sdk, final ResultHandler callback) {
        JSONObject postJSONObject = new JSONObject();
        try {
            postJSONObject.putOpt("SDK", sdk);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonData = AppUtils.encrypt(postJSONObject.toString());

        String base64Auth = AppUtils.getBasicAuthHeader();
        UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
        Call<BasicModel> call = usersApi.getAppVersion(base64Auth, jsonData);
        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                okhttp3.Response httpResponse = response.raw();
                final BasicModel basicModel = response.body();
                switch (httpResponse.code()) {
                    case HttpURLConnection.HTTP_OK:
                        String data = "";
                        if (basicModel != null) {
                            if (basicModel.items != null && !TextUtils.isEmpty(basicModel.items.toString())) {
                                data = AppUtils.decrypt(basicModel.items.toString());
                            }
                        }
                        callback.onCancel();
                        callback.onChoose(data);
                        break;
                }
            }

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
            }
        });
    }


    /**
     * ResultHandler form of executeUserProfileData: success passes the decrypted profile text to
     * onChoose without onCancel, and a non-200 or transport failure calls onReset.
     */
    public static void getUserProfileData(final Context context, final ResultHandler callback) {

        AppUtils.account = AppUtils.getPreference(context, "account");

        // Returns before any request, so neither onChoose nor onReset runs.
        if (TextUtils.isEmpty(AppUtils.account))
            return;

        JSONObject postJSONObject = new JSONObject();
        try {
            postJSONObject.putOpt("code", AppUtils.userName);
            postJSONObject.putOpt("account", AppUtils.account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonData = AppUtils.encrypt(postJSONObject.toString());

        String base64Auth = AppUtils.getBasicAuthHeader();
        UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
        Call<BasicModel> call = usersApi.getProfile(base64Auth, jsonData);
        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                okhttp3.Response httpResponse = response.raw();
                switch (httpResponse.code()) {
                    case HttpURLConnection.HTTP_OK:
                        final BasicModel basicModel = response.body();
                        String data = "";
                        if (basicModel != null) {
                            if (basicModel.items != null && !TextUtils.isEmpty(basicModel.items.toString())) {
                                data = AppUtils.decrypt(basicModel.items.toString());
                            }
                        }
                        callback.onChoose(data);
                        break;
                    default:
                        AppUtils.showResponseMessage(context, response);
                        callback.onReset();
                        break;
                }
            }

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                callback.onReset();
                AppUtils.showNoNetworkDialog(context);
            }
        });
    }
}
