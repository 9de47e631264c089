/*
 * Saves an invoice carrier for the current user. patchInvoiceCarrier sends the account, the user
 * name (as "code") and the carrier as JSON through SetAdditionApiTool.patchSetAddition. Only the
 * onCancel result acts: it opens BarcodeLogoutActivity with the carrier when the carrier is
 * non-empty, then updates the cached profile and closes the screen.
 */
package com.lanvizo.okpay;

import android.content.Intent;
import android.text.TextUtils;

import com.lanvizo.solrito.BarcodeLogoutActivity;
import com.lanvizo.solrito.api.SetAdditionApiTool;

import app.auth.ResultHandler;
import app.callbacks.BaseToolbarActivity;
import app.solrito.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceCarrierActivity extends BaseToolbarActivity {
    public final void patchInvoiceCarrier(final String invoiceCarrier) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", AppUtils.account);
            jsonObject.put("code", AppUtils.userName);
            jsonObject.put("invoice_carrier", invoiceCarrier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SetAdditionApiTool.patchSetAddition(this, jsonObject.toString(), new ResultHandler() {
            @Override
            public void onChoose(String message) {

            }

            @Override
            public void onCancel() {
                // An empty carrier still updates the profile and finishes the screen, but skips
                // the barcode screen.
                if (!TextUtils.isEmpty(invoiceCarrier)) {
                    Intent intent = new Intent();
                    intent.setClass(InvoiceCarrierActivity.this, BarcodeLogoutActivity.class);
                    intent.putExtra("data", invoiceCarrier);
                    startActivity(intent);
                }
                AppUtils.profile.invoice_carrier = invoiceCarrier;
                InvoiceCarrierActivity.this.finish();
            }

            @Override
            public void onReset() {

            }
        });
    }

}
