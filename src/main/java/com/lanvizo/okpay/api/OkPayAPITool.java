/*
 * Runs a connection check against the auth endpoint, sending only the Authorization header from
 * OkpayUtils.getAuthHeader, with no account lookup and no body, and reports the decoded reply to a
 * RequestCallback.
 */
package com.lanvizo.okpay.api;

import android.content.Context;
import android.text.TextUtils;

import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.callback.RequestCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OkPayAPITool {

    private static final String TAG = OkPayAPITool.class.getSimpleName();

    public static void getOkPayAPITest(final Context context, final RequestCallback callback) {     // 獲取 OkPay api 連接測試
        String bearerToken = OkpayUtils.getAuthHeader();
        // getAuth is declared as a POST even though it is named like a read, and it carries no
        // request body.
        Call<BasicModel> call = APIClient.getInstance().create(UsersApi.class).getAuth(bearerToken);

        call.enqueue(new Callback<BasicModel>() {

            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                int responseCode = response.code();
                BasicModel basicModel;
                String result = "";
                // A 200 always reaches onSuccessCallback, with an empty string when the body or
                // its items are missing or empty. Any other status calls getApiResponseErrorMsg,
                // ignores what it returns and reports an empty failure.
                if(responseCode == 200) {
                    basicModel = response.body();
                    if (basicModel != null && basicModel.items != null) {
                        if(!TextUtils.isEmpty(basicModel.items.toString())) {
                            result = OkpayUtils.decodeApiresult(basicModel.items.toString());
                        }
                    }
                    callback.onSuccessCallback(result, context);
                } else {
                    OkpayUtils.getApiResponseErrorMsg(response);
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
