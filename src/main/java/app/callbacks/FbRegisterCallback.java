/*
 * Handles the Facebook registration reply and, on HTTP 200, chains straight into the login
 * request, whose reply FbLoginCallback handles. Before that it builds a JSON body from the current
 * Facebook user id, the phone input, AppUtils.userName and any stored "fcm_token". It then
 * encrypts the body with AppUtils.encrypt and posts it with the basic auth header. A 401 is
 * dropped silently, other statuses show the server message, and a network failure shows the
 * no-network dialog.
 */
package app.callbacks;

import android.text.TextUtils;

import app.solrito.util.AppUtils;

import com.facebook.AccessToken;
import com.lanvizo.solrito.FbLoginActivity;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.api.model.FcmApiTool;

import org.json.JSONException;
import org.json.JSONObject;

public final class FbRegisterCallback implements retrofit2.Callback<BasicModel> {

    public final FbLoginActivity activity;

    public FbRegisterCallback(FbLoginActivity fbLoginActivity) {
        this.activity = fbLoginActivity;
    }

    @Override
    public final void onFailure(retrofit2.Call<BasicModel> api, Throwable th) {
        this.activity.dismissProgress();
        AppUtils.showNoNetworkDialog(this.activity);
    }

    @Override
    public final void onResponse(retrofit2.Call<BasicModel> api, retrofit2.Response<BasicModel> apiResponse) {
        this.activity.dismissProgress();
        int i = apiResponse.raw().code();
        if (i == 200) {
            // The token is sent with the same phone text and AppUtils.userName that go into the
            // login body below.
            FcmApiTool.sendTokenToServer(this.activity, this.activity.phoneInput.getEditableText().toString(), AppUtils.userName);
            FbLoginActivity activity = this.activity;
            JSONObject jSONObject = new JSONObject();
            try {
                // getCurrentAccessToken() must be non-null here. A JSONException is only printed,
                // so the body is still sent with whatever keys were put before it.
                jSONObject.put("account", AccessToken.getCurrentAccessToken().getUserId());
                jSONObject.put("mobile", activity.phoneInput.getEditableText().toString());
                jSONObject.put("code", AppUtils.userName);
                String preference = AppUtils.getPreference(activity, "fcm_token");
                if (!TextUtils.isEmpty(preference)) {
                    jSONObject.put("fcm_token", preference);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Progress is shown again because this reply already dismissed it; FbLoginCallback
            // dismisses it when the login reply arrives.
            activity.showProgress();
            APIClient.getInstance().create(UsersApi.class).postFbRegister(AppUtils.getBasicAuthHeader(), okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), AppUtils.encrypt(jSONObject.toString()))).enqueue(new FbLoginCallback(activity));
        } else if (i != 401) {
            AppUtils.showResponseMessage(this.activity, apiResponse);
        }
    }
}
