/*
 * Shows the service terms page in a WebView, loading the URL passed in the "serviceTermsurl"
 * intent extra only when an active, available, non-failover network is connected, and hiding the
 * WebView otherwise.
 */
package com.lanvizo.okpay;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ServiceTermsActivity extends TitleBarActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, and the superclass field titleText is used only
        // after that call.
        setContentView(R.layout.activity_service_terms);
        super.onCreate(savedInstanceState);
        //設置標題
        titleText.setText("服務條款");
        //獲取條款URL網址
        Bundle bundle = getIntent().getExtras();
        webView = findViewById(R.id.wv_serviceTerms);
        // JavaScript is enabled for the loaded terms page, and a plain WebViewClient keeps
        // navigation inside this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        //網頁啟動
        webView.setWebViewClient(new WebViewClient());
        //判斷網路是否有問題
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        // All of these checks must pass. A null NetworkInfo means there is no active network.
        if (info != null && info.isConnected() && info.isAvailable() && info.isConnectedOrConnecting() && !info.isFailover()) {//網路連線正常
            //跳轉條款顯示內容
            webView.loadUrl(bundle.getString("serviceTermsurl"));
        } else {
            // Hidden rather than left blank when offline. No error message is shown.
            webView.setVisibility(View.GONE);
        }
    }
}
