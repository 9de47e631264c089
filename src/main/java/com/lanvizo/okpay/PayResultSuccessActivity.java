/*
 * Shows a successful payment receipt built from the launching intent's extras: store name, card
 * name, last card digits, amount, and the date and time split from "TradeTime". Home returns to
 * OKpayMainActivity with clear-top and "goback" set to 1. The transaction-list button opens
 * TransactionDetailActivity with the same extras. Both buttons finish this screen.
 */
package com.lanvizo.okpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvizo.solrito.TransactionDetailActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class PayResultSuccessActivity extends AppCompatActivity {
    private TextView branchText;
    private TextView paymentCardNoText;
    private TextView paymentAmountText;
    private TextView paymentCardText;
    private TextView paymentTimeText;
    private TextView paymentDateText;
    private LinearLayout navHome;
    private LinearLayout navTransList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result_success);
        this.branchText = (TextView) findViewById(R.id.tv_branch);
        this.paymentDateText = (TextView) findViewById(R.id.tv_paymentDate);
        this.paymentTimeText = (TextView) findViewById(R.id.tv_paymentTime);
        this.paymentCardText = (TextView) findViewById(R.id.tv_paymentCard);
        this.paymentAmountText = (TextView) findViewById(R.id.tv_paymentAmount);
        this.paymentCardNoText = (TextView) findViewById(R.id.tv_paymentCardNo);
        // Every key read below must be present; CardName and TradeTime are dereferenced directly.
        Bundle bundle = getIntent().getExtras();
        this.branchText.setText(bundle.getString("StoreName"));
        // Names longer than 8 characters are cut to the first 8 plus "...", so the 10-character
        // "ABCDEFGHIJ" becomes "ABCDEFGH...", while an 8-character name is shown whole.
        if (bundle.getString("CardName").length() > 8) {
            this.paymentCardText
                    .setText(new StringBuilder(String.valueOf(bundle.getString("CardName").substring(0, 8)))
                            .append("...").toString());
        } else {
            this.paymentCardText.setText(bundle.getString("CardName"));
        }
        this.paymentCardNoText.setText(
                new StringBuilder(String.valueOf("末3碼【")).append(bundle.getString("CardNo")).append("】").toString());
        // The amount string is shown exactly as received, with "$" in front and a TWD tag after
        // it; it is not reformatted.
        this.paymentAmountText
                .setText(new StringBuilder(String.valueOf("$")).append(bundle.getString("Amount")).append("【TWD】")
                        .toString());
        // Each pattern uses the default locale and time zone, applied the same way to both parsing
        // and formatting.
        DateFormat outDate = new SimpleDateFormat("yyyy/MM/dd");
        DateFormat outTime = new SimpleDateFormat("HH:mm:ss");
        DateFormat inputDate = new SimpleDateFormat("yyyyMMdd");
        DateFormat inputTime = new SimpleDateFormat("HHmmss");
        try {
            // TradeTime is read as an 8-character yyyyMMdd date followed by HHmmss, so a tail of
            // "093005" becomes 09:30:05. Only ParseException is caught, and a failure leaves that
            // field with its layout text.
            this.paymentDateText.setText(outDate.format(inputDate.parse(bundle.getString("TradeTime").substring(0, 8))));
            this.paymentTimeText.setText(outTime
                    .format(inputTime.parse(bundle.getString("TradeTime").substring(8, bundle.getString("TradeTime").length()))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.navHome = (LinearLayout) findViewById(R.id.ll_nav_home);
        this.navHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayResultSuccessActivity.this, OKpayMainActivity.class);
                // The incoming extras are forwarded along with "goback" set to 1, the same as on
                // the failure screen.
                Bundle bGoBack = PayResultSuccessActivity.this.getIntent().getExtras();
                bGoBack.putInt("goback", 1);
                intent.putExtras(bGoBack);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PayResultSuccessActivity.this.startActivity(intent);
                PayResultSuccessActivity.this.finish();
            }
        });
        this.navTransList = (LinearLayout) findViewById(R.id.ll_nav_transList);
        this.navTransList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayResultSuccessActivity.this, TransactionDetailActivity.class);
                Bundle bundle = PayResultSuccessActivity.this.getIntent().getExtras();
                // Both trade numbers are put back under the keys they came from, and
                // TransactionDetailActivity receives them along with every other extra.
                bundle.putString("ServiceTradeNo", bundle.getString("ServiceTradeNo"));
                bundle.putString("MerchantTradeNo", bundle.getString("MerchantTradeNo"));
                intent.putExtras(bundle);
                PayResultSuccessActivity.this.startActivity(intent);
                // Finishing here means going back from the transaction detail does not return to
                // this receipt.
                PayResultSuccessActivity.this.finish();
            }
        });
    }
}
