package com.lanvizo.okpay.api;

import android.content.Context;
import android.text.TextUtils;

import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.callback.RequestCallback;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wa.b_2;
import wa.d;
import wa.e0_2;

public class ProfileApiTool {

    private static String TAG = ProfileApiTool.class.getSimpleName();

    /**
     * Loads the profile for the account saved under "okpayaccount" and passes the context back
     * with each result. When no account is stored, nothing is sent and the callback never fires.
     */
    public static void executeUserProfileData(final Context context, final RequestCallback callback) {
        // Overwrites the shared OkpayUtils.mAccount, which other tools read without reloading.
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(context, "okpayaccount");
        if(!TextUtils.isEmpty(OkpayUtils.mAccount)) {

            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.putOpt("code", OkpayUtils.mCode);
                jsonParams.putOpt("account", OkpayUtils.mAccount);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String params = jsonParams.toString();
            String encodeParams = OkpayUtils.encodeParameters(params);
            String bearerToken = OkpayUtils.getAuthHeader();

            b_2<BasicModel> call = APIClient.getInstance().b(UsersApi.class).getProfile(bearerToken, encodeParams);

            call.n(new d<BasicModel>() {
                @Override
                public void onResponse(b_2<BasicModel> call, e0_2<BasicModel> response) {
                    int responseCode = response.a.d_3;
                    BasicModel basicModel;
                    String result = "";
                    // Success delivers "" when the body or its items are missing or empty, so ""
                    // means no profile data, not failure.
                    if (responseCode == 200) {
                        basicModel = response.b;
                        if (basicModel != null && basicModel.items != null) {
                            if (!TextUtils.isEmpty(basicModel.items.toString())) {
                                result = OkpayUtils.decodeApiresult(basicModel.items.toString());
                            }
                        }
                        callback.onSuccessCallback(result, context);
                    } else {
                        OkpayUtils.showApiResponseErrorToast(context, response);
                        callback.onFailureCallback("", context);
                    }
                }

                @Override
                public void onFailure(b_2<BasicModel> call, Throwable t) {
                    // Failure always carries an empty message; the details reach the user only
                    // through the toast or alert.
                    callback.onFailureCallback("", context);
                    OkpayUtils.showNetworkErrorAlert(context);
                }
            });

        }

    }

    /**
     * Same request and endpoint as executeUserProfileData. Only the callback shape differs:
     * onSuccess(result) and a no-argument onFailure().
     */
    public static void getUserProfileData(final Context context, final ResultCallback callback) {
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(context, "okpayaccount");
        if(!TextUtils.isEmpty(OkpayUtils.mAccount)) {

            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.putOpt("code", OkpayUtils.mCode);
                jsonParams.putOpt("account", OkpayUtils.mAccount);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String params = jsonParams.toString();
            String encodeParams = OkpayUtils.encodeParameters(params);
            String bearerToken = OkpayUtils.getAuthHeader();

            b_2<BasicModel> call = APIClient.getInstance().b(UsersApi.class).getProfile(bearerToken, encodeParams);

            call.n(new d<BasicModel>() {
                @Override
                public void onResponse(b_2<BasicModel> call, e0_2<BasicModel> response) {
                    int responseCode = response.a.d_3;
                    BasicModel basicModel;
                    String result = "";
                    if (responseCode == 200) {
                        basicModel = response.b;
                        if (basicModel != null && basicModel.items != null) {
                            if (!TextUtils.isEmpty(basicModel.items.toString())) {
                                result = OkpayUtils.decodeApiresult(basicModel.items.toString());
                            }
                        }
                        callback.onSuccess(result);
                    } else {
                        OkpayUtils.showApiResponseErrorToast(context, response);
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailure(b_2<BasicModel> call, Throwable t) {
                    callback.onFailure();
                    OkpayUtils.showNetworkErrorAlert(context);
                }
            });
        }
    }

}
