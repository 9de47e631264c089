package com.lanvizo.okpay.api;

import android.content.Context;
import android.text.TextUtils;

import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.callback.RequestCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import wa.b_2;
import wa.d;
import wa.e0_2;

public class OkPayAPITool {

    private static final String TAG = OkPayAPITool.class.getSimpleName();

    /**
     * Sends only the bearer header to getAuth. Unlike the other tools it neither reads the stored
     * account nor builds parameters, so it runs even when no account is saved.
     */
    public static void getOkPayAPITest(final Context context, final RequestCallback callback) {     // 獲取 OkPay api 連接測試
        String bearerToken = OkpayUtils.getAuthHeader();
        b_2<BasicModel> call = APIClient.getInstance().b(UsersApi.class).getAuth(bearerToken);

        call.n(new d<BasicModel>() {

            @Override
            public void onResponse(b_2<BasicModel> call, e0_2<BasicModel> response) {
                int responseCode = response.a.d_3;
                BasicModel basicModel;
                String result = "";
                // 200 yields the decoded items or "". Any other code reports failure with an empty
                // message.
                if(responseCode == 200) {
                    basicModel = response.b;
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
            public void onFailure(b_2<BasicModel> call, Throwable t) {
                callback.onFailureCallback("", context);
                OkpayUtils.showNetworkErrorAlert(context);
            }
        });
    }

}
