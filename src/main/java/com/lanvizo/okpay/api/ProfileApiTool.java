/*
 * Loads the signed-in member's profile from the profile endpoint, passing the encoded code and
 * account in the URL path. Both methods first copy the "okpayaccount" shared preference into the
 * static OkpayUtils.mAccount and skip the request when it is empty, so no callback fires in that
 * case. They send the same request and differ only in how results are reported:
 * executeUserProfileData hands the decoded text and context to a RequestCallback, while
 * getUserProfileData uses a ResultCallback.
 */
package com.lanvizo.okpay.api;

import android.content.Context;
import android.text.TextUtils;

import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.callback.RequestCallback;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileApiTool {

    private static String TAG = ProfileApiTool.class.getSimpleName();

    /**
     * On non-200 replies, a toast is shown through showApiResponseErrorToast before
     * onFailureCallback gets an empty string.
     */
    public static void executeUserProfileData(final Context context, final RequestCallback callback) {
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(context, "okpayaccount");
        if(!TextUtils.isEmpty(OkpayUtils.mAccount)) {

            JSONObject jsonParams = new JSONObject();
            try {
                // putOpt leaves out a key whose value is null, so an unset mCode sends a body
                // without "code".
                jsonParams.putOpt("code", OkpayUtils.mCode);
                jsonParams.putOpt("account", OkpayUtils.mAccount);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String params = jsonParams.toString();
            String encodeParams = OkpayUtils.encodeParameters(params);
            String bearerToken = OkpayUtils.getAuthHeader();

            Call<BasicModel> call = APIClient.getInstance().create(UsersApi.class).getProfile(bearerToken, encodeParams);

            call.enqueue(new Callback<BasicModel>() {
                @Override
                public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                    int responseCode = response.code();
                    BasicModel basicModel;
                    String result = "";
                    // Success means status exactly 200. The body's items, if present and non-empty
                    // as text, are decoded by OkpayUtils.decodeApiresult; otherwise the result
                    // stays empty.
                    if (responseCode == 200) {
                        basicModel = response.body();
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
                public void onFailure(Call<BasicModel> call, Throwable t) {
                    // The callback runs before the network alert is shown.
                    callback.onFailureCallback("", context);
                    OkpayUtils.showNetworkErrorAlert(context);
                }
            });

        }

    }

    /**
     * Sends the same request as executeUserProfileData. The ResultCallback receives only the
     * decoded string on success and nothing on failure, so the caller does not get the context
     * back.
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

            Call<BasicModel> call = APIClient.getInstance().create(UsersApi.class).getProfile(bearerToken, encodeParams);

            call.enqueue(new Callback<BasicModel>() {
                @Override
                public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                    int responseCode = response.code();
                    BasicModel basicModel;
                    String result = "";
                    if (responseCode == 200) {
                        basicModel = response.body();
                        if (basicModel != null && basicModel.items != null) {
                            if (!TextUtils.isEmpty(basicModel.items.toString())) {
                                result = OkpayUtils.decodeApiresult(basicModel.items.toString());
                            }
                        }
                        // A 200 with no usable items still counts as success and passes an empty
                        // string.
                        callback.onSuccess(result);
                    } else {
                        OkpayUtils.showApiResponseErrorToast(context, response);
                        // Non-200 replies show a toast and then call onFailure with no details.
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailure(Call<BasicModel> call, Throwable t) {
                    // Transport failures such as timeouts call onFailure before the network alert.
                    callback.onFailure();
                    OkpayUtils.showNetworkErrorAlert(context);
                }
            });
        }
    }

}
