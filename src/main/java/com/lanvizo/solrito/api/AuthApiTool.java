/*
 * Decrypts the string items of an auth reply, reads "code" and "expiredAt", keeps them in
 * AppUtils.userName and AppUtils.lastBarcode, and saves both to preferences when a context is
 * given.
 */
package com.lanvizo.solrito.api;

import android.content.Context;

import com.lanvizo.solrito.api.model.BasicModel;

import org.json.JSONException;
import org.json.JSONObject;

import app.solrito.util.AppUtils;

import retrofit2.Response;

public class AuthApiTool {
    private static String TAG = "AuthApiTool";

    public static void storeCode(Context context, Response<BasicModel> response) {
        String decoded = AppUtils.decrypt((String)response.body().items);

        try {
            JSONObject object = new JSONObject(decoded);
            AppUtils.userName = String.valueOf(object.optString("code"));
            // A missing expiredAt yields "0", and a missing code yields an empty string.
            AppUtils.lastBarcode = String.valueOf(object.optLong("expiredAt"));
            if (context != null) {
                AppUtils.setPreference(context, "code", AppUtils.userName);
                AppUtils.setPreference(context, "expired_at", AppUtils.lastBarcode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
