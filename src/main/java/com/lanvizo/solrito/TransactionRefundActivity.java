/*
 * Shows a refund record. It posts the encrypted trade numbers from the extras to
 * postGetPaymentDetail, with a TransactionRefundCallback that is given this activity. A tap on the
 * original-transaction row opens TransactionDetailActivity. That tap uses the serviceTradeNo and
 * merchantTradeNo fields, not the extras read in onCreate.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.callbacks.BaseToolbarActivity;
import app.callbacks.TransactionRefundCallback;

import app.solrito.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionRefundActivity extends BaseToolbarActivity {

    public ImageView storeTypeIcon;
    public TextView transTypeText;
    public TextView timeText;
    public TextView statusText;
    public TextView branchText;
    public TextView paymentMethodText;
    public TextView accountNoText;
    public TextView amountText;
    public TextView bankText;
    /**
     * These lowercase fields are distinct from the ServiceTradeNo and MerchantTradeNo locals in
     * onCreate. The row listener ignores taps while either field is null.
     */
    public String serviceTradeNo;
    public String merchantTradeNo;
    public LinearLayout originalTransactionLayout;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_transaction_refund);
        super.onCreate(savedInstanceState);
        showProgress();
        titleView.setText("交易紀錄明細");
        storeTypeIcon = (ImageView) this.findViewById(R.id.iv_storeTypeRefund);
        transTypeText = (TextView) this.findViewById(R.id.tv_transtypeRefund);
        timeText = (TextView) this.findViewById(R.id.tv_timeRefund);
        statusText = (TextView) this.findViewById(R.id.tv_statusRefund);
        branchText = (TextView) this.findViewById(R.id.tv_transbranchRefund);
        paymentMethodText = (TextView) this.findViewById(R.id.tv_paymentMethodRefund);
        accountNoText = (TextView) this.findViewById(R.id.tv_accountNoRefund);
        amountText = (TextView) this.findViewById(R.id.tv_transamountRefund);
        originalTransactionLayout = (LinearLayout) this.findViewById(R.id.ll_originalTransaction);
        bankText = this.findViewById(R.id.tv_bankRefund);

        final Bundle extras = getIntent().getExtras();
        final String ServiceTradeNo = extras.getString("ServiceTradeNo");
        final String MerchantTradeNo = extras.getString("MerchantTradeNo");

        JSONObject jsonObject = new JSONObject();
        // Without a stored account the body is the encryption of an empty object. putOpt skips
        // null values, so MemberID is never sent.
        if (!TextUtils.isEmpty(AppUtils.account)) {
            try {
                jsonObject.putOpt("MemberID", null);
                jsonObject.putOpt("ServiceTradeNo", ServiceTradeNo);
                jsonObject.putOpt("MerchantTradeNo", MerchantTradeNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        String crypted = AppUtils.encrypt(jsonObject.toString());

        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), crypted);

        // The call is asynchronous, so the result reaches TransactionRefundCallback after onCreate
        // has returned.
        APIClient.getInstanceWS()
                .create(UsersApi.class)
                .postGetPaymentDetail(body)
                .enqueue(new TransactionRefundCallback(this));

        originalTransactionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TransactionDetailActivity reads both numbers as its ServiceTradeNo and
                // MerchantTradeNo extras, so neither may be missing.
                if (serviceTradeNo == null || merchantTradeNo == null) {
                    return;
                }
                Intent intent =
                        new Intent(TransactionRefundActivity.this, TransactionDetailActivity.class);
                // The bundle read in onCreate is reused. Any other launch extras travel along,
                // while the two trade keys are overwritten with the field values.
                extras.putString("ServiceTradeNo", serviceTradeNo);
                extras.putString("MerchantTradeNo", merchantTradeNo);
                intent.putExtras(extras);
                startActivity(intent);

            }
        });
    }
}
