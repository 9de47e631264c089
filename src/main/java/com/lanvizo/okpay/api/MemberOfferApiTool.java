/*
 * Fetches member promotional messages, either the whole list or one entry, through UsersApi GET
 * endpoints that carry their encoded parameters in the URL path. Both methods first copy the
 * "okpayaccount" shared preference into the static OkpayUtils.mAccount. They then build a JSON
 * object of code and account, encode it with OkpayUtils.encodeParameters and send it with the
 * Authorization header from OkpayUtils.getAuthHeader. Replies arrive asynchronously through
 * Retrofit's enqueue and go to a RequestCallback together with the context.
 */
package com.lanvizo.okpay.api;

import android.content.Context;
import android.text.TextUtils;

import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.callback.RequestCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberOfferApiTool {

    private static final String TAG = MemberOfferApiTool.class.getSimpleName();

    public static void getMemberOfferListData(final Context context, final RequestCallback callback) {
        // Overwrites the shared static account on every call. When the stored value is empty or
        // null, no request is made and neither callback method is called, so a caller waiting on
        // it gets no reply.
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(context, "okpayaccount");
        if(!TextUtils.isEmpty(OkpayUtils.mAccount)) {

            JSONObject jsonParams = new JSONObject();
            // putOpt skips a key whose value is null, so an unset mCode or account leaves that key
            // out of the JSON instead of throwing.
            try {
                jsonParams.putOpt("code", OkpayUtils.mCode);
                jsonParams.putOpt("account", OkpayUtils.mAccount);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String params = jsonParams.toString();
            // The encoded text becomes the {encrypted_string} path segment, which Retrofit
            // URL-encodes before sending.
            String encodeParams = OkpayUtils.encodeParameters(params);
            String bearerToken = OkpayUtils.getAuthHeader();

            Call<BasicModel> call = APIClient.getInstance().create(UsersApi.class).getMemberOfferList(bearerToken, encodeParams);

            call.enqueue(new Callback<BasicModel>() {
                @Override
                public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                    int responseCode = response.code();
                    BasicModel basicModel;
                    String result = "";
                    // Only exactly 200 counts as success; any other status, including other 2xx
                    // codes, takes the failure branch.
                    if (responseCode == 200) {
                        basicModel = response.body();
                        // A 200 with no body, no items or empty items still calls
                        // onSuccessCallback, but with an empty string. Otherwise items is turned
                        // into text and decoded by OkpayUtils.decodeApiresult.
                        if (basicModel != null && basicModel.items != null) {
                            if (!TextUtils.isEmpty(basicModel.items.toString())) {
                                result = OkpayUtils.decodeApiresult(basicModel.items.toString());
                            }
                        }
                        callback.onSuccessCallback(result, context);
                    } else {
                        // Unlike getMemberOfferOne, this branch shows no toast, and the value
                        // returned by getApiResponseErrorMsg is not kept.
                        OkpayUtils.getApiResponseErrorMsg(response);
                        callback.onFailureCallback("", context);
                    }
                }

                @Override
                public void onFailure(Call<BasicModel> call, Throwable t) {
                    // Transport failures give the callback an empty message before the network
                    // error alert is shown.
                    callback.onFailureCallback("", context);
                    OkpayUtils.showNetworkErrorAlert(context);
                }
            });
        }
    }

    public static void getMemberOfferOneData(String collectId, final Context context, final RequestCallback callback) {
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(context, "okpayaccount");
        if(!TextUtils.isEmpty(OkpayUtils.mAccount)) {

            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.putOpt("code", OkpayUtils.mCode);
                jsonParams.putOpt("account", OkpayUtils.mAccount);
                // This extra key is the only difference from the list request, so a null collectId
                // drops the key and sends the same body as the list call.
                jsonParams.putOpt("collectid", collectId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String params = jsonParams.toString();
            String encodeParams = OkpayUtils.encodeParameters(params);
            String bearerToken = OkpayUtils.getAuthHeader();

            Call<BasicModel> call = APIClient.getInstance().create(UsersApi.class).getMemberOfferOne(bearerToken, encodeParams);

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
                        callback.onSuccessCallback(result, context);
                    } else {
                        OkpayUtils.showApiResponseErrorToast(context, response);
                        callback.onFailureCallback("", context);
                    }
                }

                @Override
                public void onFailure(Call<BasicModel> call, Throwable t) {
                    callback.onFailureCallback("", context);
                    OkpayUtils.showNetworkErrorAlert(context);
                }
            });
        }
    }

}
