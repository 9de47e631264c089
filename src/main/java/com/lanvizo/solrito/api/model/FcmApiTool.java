package com.lanvizo.solrito.api.model;

import android.content.Context;
import android.text.TextUtils;

import app.solrito.util.AppUtils;

import callback.FcmTokenCallback;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the stored FCM token for a member who has just logged in or signed up.
 */
public class FcmApiTool {

    /**
     * Sends account, code and the token stored under "fcm_token". Without a stored token nothing
     * is sent; MyFirebaseMessagingService.onNewToken sends it once one arrives.
     */
    public static void sendTokenToServer(Context context, String account, String code) {
        String fcmToken = AppUtils.getPreference(context, "fcm_token");
        if (TextUtils.isEmpty(fcmToken) || TextUtils.isEmpty(account))
            return;
        JSONObject j = new JSONObject();
        try {
            j.put("account", account);
            j.put("code", code);
            j.put("fcm_token", fcmToken);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), AppUtils.encrypt(j.toString()));
        APIClient.getInstance().create(UsersApi.class)
                .patchFcmToken(AppUtils.getBasicAuthHeader(), requestBody)
                .enqueue(new FcmTokenCallback());
    }
}
