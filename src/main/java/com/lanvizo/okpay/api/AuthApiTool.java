/*
 * Takes a successful refresh response and reads its items field as a String. It decodes that with
 * OkpayUtils.decodeApiresult and puts the JSON fields code and expiredAt into OkpayUtils.mCode and
 * mExpiredAt.
 */
package com.lanvizo.okpay.api;

import android.content.Context;

import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.utils.OkpayUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class AuthApiTool {
    private static String TAG = AuthApiTool.class.getSimpleName();

    public static void storeCode(Context context, Response<BasicModel> basicModelApiResponse) {
        String result = (String) basicModelApiResponse.body().items;

        String final_result = OkpayUtils.decodeApiresult(result);

        JSONObject obj = null;
        try {
            obj = new JSONObject(final_result);

            // A missing code becomes an empty string and a missing expiredAt becomes "0";
            // unparsable text leaves both values as they were.
            OkpayUtils.mCode = String.valueOf(obj.optString("code"));
            OkpayUtils.mExpiredAt = String.valueOf(obj.optLong("expiredAt"));

            // Persisted only when a context is given.
            if (context != null) {
                OkpayUtils.setSharedPreference(context, "code", OkpayUtils.mCode);
                OkpayUtils.setSharedPreference(context, "expired_at", OkpayUtils.mExpiredAt);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
