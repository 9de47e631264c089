/*
 * Handles the reply to RegisterFragment's phone registration request. On HTTP 200 it dismisses
 * progress and either advances RegisterActivity or, when a Facebook access token exists, posts a
 * second encrypted request whose reply goes to FbRegisterCallback. It then sends the FCM token to
 * the server. A 403 asks for a resend, other statuses show the server message, and a network
 * failure shows the no-network dialog. The fragment's activity is cast to both
 * BaseProgressActivity and RegisterActivity.
 */
package app.auth;

import android.text.TextUtils;

import com.lanvizo.solrito.RegisterActivity;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.api.model.FcmApiTool;

import app.callbacks.BaseProgressActivity;
import app.callbacks.ResendCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.solrito.util.AppUtils;
import com.facebook.AccessToken;

public final class RegisterCallback implements retrofit2.Callback<BasicModel> {

    public final RegisterFragment fragment;

    public RegisterCallback(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(retrofit2.Call<BasicModel> call, retrofit2.Response<BasicModel> response) {
        if (response.raw().code() == 200) {
            ((BaseProgressActivity) fragment.getActivity()).dismissProgress();
            // With no current Facebook token the flow advances at once. Otherwise advancing waits
            // for FbRegisterCallback.
            if (AccessToken.getCurrentAccessToken() == null) {
                ((RegisterActivity) fragment.getActivity()).goNextPage();
            } else {
                JSONObject jsonObject = new JSONObject();
                // built stays true only if every put succeeds. After a JSONException the second
                // request is skipped, and the progress dialog, already dismissed, stays hidden.
                boolean built = true;
                try {
                    jsonObject.put("account", AccessToken.getCurrentAccessToken().getUserId());
                    jsonObject.put("mobile", fragment.phoneInput.getEditableText().toString());
                    jsonObject.put("code", AppUtils.userName);
                    // The fcm_token key is added only when a token was saved; an empty preference
                    // leaves it out of the body.
                    String fcm_token = AppUtils.getPreference(fragment.getContext(), "fcm_token");
                    if (!TextUtils.isEmpty(fcm_token)) {
                        jsonObject.put("fcm_token", fcm_token);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    built = false;
                }
                // Progress is shown again for the second request, and FbRegisterCallback dismisses
                // it.
                if (built) {
                    ((BaseProgressActivity) fragment.getActivity()).showProgress();
                    String auth = AppUtils.getBasicAuthHeader();
                    // The whole JSON text is encrypted and sent as the body, labeled with a JSON
                    // media type.
                    String encrypted = AppUtils.encrypt(jsonObject.toString());
                    okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), encrypted);
                    APIClient.getInstance().create(UsersApi.class).postFbRegister(auth, body).enqueue(new FbRegisterCallback(fragment));
                }
            }
            // Runs on both branches of a 200, right after any second request is queued, and only
            // while the fragment still has a context.
            if (fragment.getContext() != null) {
                FcmApiTool.sendTokenToServer(fragment.getContext(), AppUtils.account, AppUtils.userName);
            }
        } else {
            ((BaseProgressActivity) fragment.getActivity()).dismissProgress();
            // On 403 a resend goes through the activity's usersApi, reported to a ResendCallback.
            // It uses AppUtils.userPhone, which RegisterFragment sets to the encrypted request
            // body. If that value is empty, nothing follows the dismissed dialog.
            if (response.raw().code() == 403) {
                RegisterActivity activity = (RegisterActivity) fragment.getActivity();
                String userPhone = AppUtils.userPhone;
                if (!TextUtils.isEmpty(userPhone)) {
                    String auth = AppUtils.getBasicAuthHeader();
                    activity.usersApi.getResend(auth, userPhone).enqueue(new ResendCallback(activity, true));
                }
            } else {
                AppUtils.showResponseMessage(fragment.getActivity(), response);
            }
        }
    }

    @Override
    public final void onFailure(retrofit2.Call<BasicModel> call, Throwable t) {
        ((BaseProgressActivity) fragment.getActivity()).dismissProgress();
        AppUtils.showNoNetworkDialog(fragment.getActivity()); // Network error
    }

}
