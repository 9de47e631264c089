/*
 * Handles the reply to the gift-point request made by CouponDialogFragment. It hides the host's
 * progress dialog and chooses an alert message from the status code. Depending on that code it
 * also calls the fragment's listener. It then always shows an alert with a fixed title and
 * dismisses the coupon dialog. A transport failure shows OkpayUtils' network error alert instead,
 * with no listener call.
 */
package com.lanvizo.okpay.callback;

import com.lanvizo.okpay.BaseAuthActivity;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.utils.OkpayUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import wa.b_2;
import wa.d;
import wa.e0_2;

final class GiftPointCallback implements d<BasicModel> {
    public final CouponDialogFragment fragment;

    @Override
    public final void onResponse(b_2<BasicModel> apiCall, e0_2<BasicModel> apiResponse) {
        ((BaseAuthActivity)fragment.getActivity()).dismissProgressDialog();
        String alertMessage = "";
        // A status code not listed here, such as 500, leaves the message empty and calls no
        // listener, yet the alert still appears and the dialog still closes.
        switch (apiResponse.a.d_3) {
            case 200: {
                BasicModel basicModel = apiResponse.b;
                // The items are decoded before parsing. A decoded {"point":30} reports
                // onSuccess("30"), and a missing point counts as 0 because optInt falls back to 0.
                String decodedStr = OkpayUtils.decodeApiresult(basicModel.items.toString());
                try {
                    int point = new JSONObject(decodedStr).optInt("point");
                    alertMessage = "恭喜您獲得 " + point + "點 OK POINT";
                    CouponDialogFragment.getListener(fragment).onSuccess(String.valueOf(point));
                } catch (JSONException e) {
                    // If the decoded text is not valid JSON, the model's own message is shown and
                    // onFailure is called.
                    alertMessage = basicModel.message;
                    CouponDialogFragment.getListener(fragment).onFailure();
                    e.printStackTrace();
                }
                break;
            }
            case 400: {
                try {
                    // The bytes from apiResponse.c.n() are parsed as JSON for their message. If
                    // reading or parsing fails, the message stays empty and onFailure is not
                    // called.
                    String apiResponseStr = new String(apiResponse.c.n());
                    try {
                        alertMessage = new JSONObject(apiResponseStr).optString("message");
                        CouponDialogFragment.getListener(fragment).onFailure();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                break;
            }
            case 202:
            case 209: {
                // For 202 and 209 the message comes from the parsed body model, not from the raw
                // error bytes.
                alertMessage = apiResponse.b.message;
                CouponDialogFragment.getListener(fragment).onFailure();
                break;
            }
        }
        OkpayUtils.showAlert(
            fragment.getActivity(),
            "序號贈禮",
            alertMessage,
            new DismissListener(this)
        );
        fragment.dismiss();
    }

    public GiftPointCallback(CouponDialogFragment couponDialogFragment) {
        this.fragment = couponDialogFragment;
    }

    @Override
    public final void onFailure(b_2<BasicModel> apiCall, Throwable throwable) {
        ((BaseAuthActivity)fragment.getActivity()).dismissProgressDialog();
        OkpayUtils.showNetworkErrorAlert(fragment.getActivity());
    }
}
