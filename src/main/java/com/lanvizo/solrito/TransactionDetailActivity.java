/*
 * Shows one payment's details. It binds the views, shows progress, and posts an encrypted request
 * built from the ServiceTradeNo and MerchantTradeNo extras to postGetPaymentDetail. The reply goes
 * to a TransactionDetailCallback that is given this activity. The view fields are public and are
 * bound before the request is enqueued. The e-invoice notice is filled locally without waiting for
 * the reply.
 */
package com.lanvizo.solrito;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.callbacks.BaseToolbarActivity;
import app.callbacks.TransactionDetailCallback;

import app.solrito.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetailActivity extends BaseToolbarActivity {

// 圖片 imageView
    public ImageView storeTypeIcon;

// 顯示文字textView
    public TextView transTypeText;
    public TextView timeText;
    public TextView statusText;
    public TextView branchText;
    public TextView paymentMethodText;
    public TextView accountNoText;
    public TextView amountText;
    public TextView accountBankText;
    public TextView invoiceInfoText;
    public TextView rewardAmountText;
    public TextView orderNoText;
    public TextView invoiceNoText;

    //layout or view
    public LinearLayout invoiceNoLayout;
    public View divider;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_transaction_detail);
        super.onCreate(savedInstanceState);
        showProgress();
        titleView.setText("交易紀錄明細");
        storeTypeIcon = (ImageView) this.findViewById(R.id.iv_storeType);

        transTypeText = (TextView) this.findViewById(R.id.tv_transtype);
        timeText = (TextView) this.findViewById(R.id.tv_time);
        statusText = (TextView) this.findViewById(R.id.tv_status);
        branchText = (TextView) this.findViewById(R.id.tv_transbranch);
        paymentMethodText = (TextView) this.findViewById(R.id.tv_paymentMethod);
        accountNoText = (TextView) this.findViewById(R.id.tv_accountNo);
        amountText = (TextView) this.findViewById(R.id.tv_transamount);
        accountBankText = (TextView) this.findViewById(R.id.tv_accountBank);
        invoiceInfoText = (TextView) this.findViewById(R.id.tv_inv_info);
        rewardAmountText = (TextView) this.findViewById(R.id.tv_rewardAmount);
        orderNoText = (TextView) this.findViewById(R.id.tv_orderNo);
        invoiceNoText = (TextView) this.findViewById(R.id.tv_invoiceNo);
        invoiceNoLayout = this.findViewById(R.id.ll_invoiceNo);
        divider = this.findViewById(R.id.V_line);
        // Both trade numbers come from the launching intent. TransactionRefundActivity supplies
        // these same two keys when it opens this screen.
        final Bundle extras = getIntent().getExtras();
        final String ServiceTradeNo = extras.getString("ServiceTradeNo");
        final String MerchantTradeNo = extras.getString("MerchantTradeNo");

        JSONObject jsonObject = new JSONObject();
        // With no stored account the object stays empty, and the body is the encryption of {}.
        if (!TextUtils.isEmpty(AppUtils.account)) {
            try {
                // putOpt does nothing when the value is null. So MemberID is never added, and a
                // missing trade number is left out rather than sent as null.
                jsonObject.putOpt("MemberID", null);
                jsonObject.putOpt("ServiceTradeNo", ServiceTradeNo);
                jsonObject.putOpt("MerchantTradeNo", MerchantTradeNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The whole JSON text is encrypted by AppUtils.encrypt, and that result becomes the
        // request body, labeled as UTF-8 JSON.
        String crypted = AppUtils.encrypt(jsonObject.toString());

        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), crypted);

        // enqueue sends the call asynchronously, so onCreate finishes before the detail arrives.
        APIClient.getInstanceWS()
                .create(UsersApi.class)
                .postGetPaymentDetail(body)
                .enqueue(new TransactionDetailCallback(this));

        // The notice links to the e-invoice platform. LinkMovementMethod makes the anchor
        // tappable, and the link is drawn in opaque grey 175, 175, 175.
        invoiceInfoText.setText(Html.fromHtml("完整發票明細資料，請於消費完成後48小時至<a href=\"https://www.einvoice.nat.gov.tw/APCONSUMER/BTC601W/\">財政部電子發票整合服務平台</a>查詢"));
        invoiceInfoText.setMovementMethod(LinkMovementMethod.getInstance());
        invoiceInfoText.setLinkTextColor( Color.argb(255, 175, 175, 175));


    }
}
