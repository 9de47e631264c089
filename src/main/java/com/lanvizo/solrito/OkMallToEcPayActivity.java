package com.lanvizo.solrito;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.callbacks.BaseProgressActivity;
import app.callbacks.OkMallEcPayCallback;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.OkMallServerApi;

/**
 * The shop tab's ECPay checkout: asks the mall for the ECPay form of the order (EC_PAY_ extras),
 * which OkMallEcPayCallback posts in ecPayWebView. Back returns RESULT_OK with the launch
 * extras, so the shop tab opens the order's detail page.
 */
public class OkMallToEcPayActivity extends BaseProgressActivity {
    public WebView ecPayWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_okmall_to_ecpay);
        ecPayWebView = findViewById(R.id.ecpay_webview);
        ecPayWebView.getSettings().setJavaScriptEnabled(true);
        ecPayWebView.setWebViewClient(new WebViewClient());
        Bundle extras = getIntent().getExtras();
        showProgress();
        APIClient.getOkMallGsonInstance().create(OkMallServerApi.class)
                .getRedirectEcPayData(extras.getString("EC_PAY_PaymentID"), extras.getString("EC_PAY_OrderTransNo"),
                        Integer.parseInt(extras.getString("EC_PAY_Amount")))
                .enqueue(new OkMallEcPayCallback(this));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
