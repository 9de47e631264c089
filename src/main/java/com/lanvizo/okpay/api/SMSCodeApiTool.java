/*
 * Submits an SMS verification code to the verify endpoint and calls the ResultCallback's onConfirm
 * on a 200 reply. The calling context is also used as a BaseAuthActivity, whose progress dialog is
 * closed when a reply or, for a non-null activity, a failure arrives.
 */
package com.lanvizo.okpay.api;

import android.content.Context;

import com.lanvizo.okpay.BaseAuthActivity;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SMSCodeApiTool {

    public static void verifySMSCode(final Context context, String strSMSCode, final ResultCallback callback) {
        // The cast needs context to be a BaseAuthActivity or null; any other Context throws
        // ClassCastException before a request is sent.
        final BaseAuthActivity activity = (BaseAuthActivity)context;

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.putOpt("code", OkpayUtils.mCode);
            // mAccount is used as currently held in OkpayUtils, without reloading it from shared
            // preferences.
            jsonParams.putOpt("account", OkpayUtils.mAccount);
            jsonParams.putOpt("sms_code", strSMSCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String params = jsonParams.toString();
        final String encodeParams = OkpayUtils.encodeParameters(params);
        final String bearerToken = OkpayUtils.getAuthHeader();

        Call<BasicModel> call = APIClient.getInstance().create(UsersApi.class).getVerify(bearerToken, encodeParams);

        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                if(activity != null) { activity.dismissProgressDialog(); }
                int responseCode = response.code();
                if (responseCode == 200) {
                    callback.onConfirm();
                } else {
                    // A non-200 reply only shows a toast and does not call the callback, so
                    // neither onConfirm nor onFailure fires.
                    OkpayUtils.showApiResponseErrorToast(activity, response);
                }
            }

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                // When the activity is null, a network failure produces no alert and no callback.
                if(activity != null) {
                    activity.dismissProgressDialog();
                    OkpayUtils.showNetworkErrorAlert(activity);
                }
            }
        });
    }

}
