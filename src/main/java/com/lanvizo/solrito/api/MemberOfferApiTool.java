/*
 * Fetches member offer data for the stored account: either the whole list or one offer by its
 * collect id. Each method reloads AppUtils.account from the account preference and returns without
 * any callback when it is empty. Otherwise it encrypts a small JSON body and passes it to a
 * UsersApi call with a Basic auth header. On a 200 the response items are decrypted and handed to
 * onSuccessCallback, as an empty string when there are none. Other statuses and transport failures
 * call onFailureCallback with an empty string.
 */
package com.lanvizo.solrito.api;

import android.content.Context;
import android.text.TextUtils;

import app.auth.ActionCallback;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.model.BasicModel;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberOfferApiTool {

    private static final String TAG = "MemberOfferApiTool";

    /**
     * The two methods differ in error display. Here a non-200 goes through parseResponseMessage
     * without the context, while getMemberOfferOneData calls showResponseMessage with it.
     */
    public static void getMemberOfferListData(final Context context, final ActionCallback callback) {

        // Reloading from preferences overwrites the shared static field, so an account set in
        // memory but never saved is replaced here.
        AppUtils.account = AppUtils.getPreference(context, "account");

        // An empty account ends the call silently: the callback is never invoked, so a caller
        // waiting on it gets no result.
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
        Call<BasicModel> call = usersApi.getMemberOfferList(base64Auth, jsonData);
        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                final okhttp3.Response httpResponse = response.raw();
                switch (httpResponse.code()) {
                    case HttpURLConnection.HTTP_OK:
                        final BasicModel basicModel = response.body();
                        String data = "";
                        if (basicModel != null) {
                            // items is turned into text and decrypted only when that text is
                            // non-empty. A null body or null items leaves data as the empty
                            // string, which still counts as success.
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
                // A transport failure reports failure first and then shows the no-network dialog.
                callback.onFailureCallback("", context);
                AppUtils.showNoNetworkDialog(context);
            }
        });
    }

    /**
     * Same flow as the list call, with collectId added to the body; putOpt leaves a null collectId
     * out.
     */
    public static void getMemberOfferOneData(final String collectId, final Context context, final ActionCallback callback) {

        AppUtils.account = AppUtils.getPreference(context, "account");

        if (TextUtils.isEmpty(AppUtils.account))
            return;

        JSONObject postJSONObject = new JSONObject();
        try {
            postJSONObject.putOpt("code", AppUtils.userName);
            postJSONObject.putOpt("account", AppUtils.account);
            postJSONObject.putOpt("collectid", collectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonData = AppUtils.encrypt(postJSONObject.toString());

        String base64Auth = AppUtils.getBasicAuthHeader();
        UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
        Call<BasicModel> call = usersApi.getMemberOfferOne(base64Auth, jsonData);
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
}
