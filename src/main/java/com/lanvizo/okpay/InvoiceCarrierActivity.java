package com.lanvizo.okpay;

import android.content.Intent;
import android.text.TextUtils;

import com.lanvizo.okpay.api.SetAdditionApiTool;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceCarrierActivity extends TitleBarActivity {
    public final void updateInvoiceCarrier(final String invoiceCarrier) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", OkpayUtils.mAccount);
            jsonObject.put("code", OkpayUtils.mCode);
            jsonObject.put("invoice_carrier", invoiceCarrier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SetAdditionApiTool.patchSetAddition(this, jsonObject.toString(), new ResultCallback() {
            @Override
            public void onSuccess(String message) {

            }

            @Override
            public void onConfirm() {
                if (!TextUtils.isEmpty(invoiceCarrier)) {
                    Intent intent = new Intent();
                    intent.setClass(InvoiceCarrierActivity.this, BarcodeLogoutActivity.class);
                    intent.putExtra("data", invoiceCarrier);
                    startActivity(intent);
                }
                OkpayUtils.mUserProfile.invoice_carrier = invoiceCarrier;
                InvoiceCarrierActivity.this.finish();
            }

            @Override
            public void onFailure() {

            }
        });
    }

}
