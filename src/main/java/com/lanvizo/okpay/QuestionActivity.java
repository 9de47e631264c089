/*
 * Shows a help page in a JavaScript-enabled WebView, loading the URL from the "questionurl" extra
 * only when the active network passes every connectivity check; otherwise the WebView is hidden.
 */
package com.lanvizo.okpay;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class QuestionActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_question);
        super.onCreate(savedInstanceState);
        titleText.setText("常見問題");
        Bundle bundle = getIntent().getExtras();

        webView=(WebView) findViewById(R.id.wv_register);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of being handed to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        boolean isConnected = false;
        //检查是否连接有效网络
        if(info != null && info.isConnected() && info.isAvailable() && info.isConnectedOrConnecting() && !info.isFailover()) {
            isConnected = true;
        }

        if(isConnected)
            webView.loadUrl(bundle.getString("questionurl"));
        else{
            // Offline, the page is hidden and not retried later.
            webView.setVisibility(View.GONE);
        }
    }

}
