package com.lanvizo.okpay.api;

import android.content.Context;

import androidx.appcompat.widget.z_2;

import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import ga.c0_2;
import ga.v_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import wa.b_2;
import wa.d;
import wa.e0_2;

public class SetAdditionApiTool {

    private static String TAG = SetAdditionApiTool.class.getSimpleName();

    /**
     * strBody is encoded as given, with no code or account added, so the caller must supply the
     * full body.
     */
    public static void patchSetAddition(final Context context, String strBody, final ResultCallback callback) {

        String encodeParams = OkpayUtils.encodeParameters(strBody);

        // Sent with media type "application/json; charset=utf-8", though the content is the
        // encoded form of strBody.
        c0_2 api_params = z_2.b(v_2.g, "application/json; charset=utf-8", encodeParams);
        String bearerToken = OkpayUtils.getAuthHeader();

        b_2<BasicModel> call = APIClient.getInstance().b(UsersApi.class).patchSetAddition(bearerToken, api_params);

        call.n(new d<BasicModel>() {
            @Override
            public void onResponse(b_2<BasicModel> call, e0_2<BasicModel> response) {
                int responseCode = response.a.d_3;
                if(responseCode == 200) {
                    callback.onConfirm();
                } else {
                    // onFailure fires before the error body is read, so any toast follows the
                    // callback. The toast appears only when the body parses as JSON.
                    callback.onFailure();
                    try {
                        String errorBody = new String(response.c.n());
                        JSONObject l_ResultJson = null;
                        try {
                            l_ResultJson = new JSONObject(errorBody);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (l_ResultJson != null) {
                            OkpayUtils.showErrorToast(context, l_ResultJson.optString("message"));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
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
