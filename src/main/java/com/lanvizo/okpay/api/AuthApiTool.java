package com.lanvizo.okpay.api;

import android.content.Context;

import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.utils.OkpayUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wa.e0_2;

public class AuthApiTool {
    private static String TAG = AuthApiTool.class.getSimpleName();

    /**
     * The body's items must be an encoded String. On success mCode and mExpiredAt are updated in
     * memory and, when context is non-null, saved to preferences. A missing expiredAt is stored as
     * "0". Invalid JSON changes nothing.
     */
    public static void storeCode(Context context, e0_2<BasicModel> basicModelApiResponse) {
        String result = (String) basicModelApiResponse.b.items;

        String final_result = OkpayUtils.decodeApiresult(result);

        JSONObject obj = null;
        try {
            obj = new JSONObject(final_result);

            OkpayUtils.mCode = String.valueOf(obj.optString("code"));
            OkpayUtils.mExpiredAt = String.valueOf(obj.optLong("expiredAt"));

            if (context != null) {
                OkpayUtils.setSharedPreference(context, "code", OkpayUtils.mCode);
                OkpayUtils.setSharedPreference(context, "expired_at", OkpayUtils.mExpiredAt);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
