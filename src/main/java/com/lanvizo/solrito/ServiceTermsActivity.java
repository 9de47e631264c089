/*
 * Shows the service terms page in a WebView with JavaScript on, loading the URL from the
 * "serviceTermsurl" extra only when a network check passes. The WebView is kept in a static field
 * that onDestroy clears.
 */
package com.lanvizo.solrito;

import android.view.View;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.callbacks.BaseToolbarActivity;

public class ServiceTermsActivity extends BaseToolbarActivity {

    /**
     * Static, so it outlives the activity; onDestroy clears it only while it still points at this
     * activity's view.
     */
    public static WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_service_terms);
        super.onCreate(savedInstanceState);
        titleView.setText("服務條款");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        this.webView = (WebView) this.findViewById(R.id.wv_serviceTerms);
        WebSettings setting = this.webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        this.webView.setWebViewClient(new WebViewClient());
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The page loads only on a connected, available, non-failover network. Otherwise the
        // WebView is hidden and the extras are never read.
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting() && !networkInfo.isFailover()) {
            this.webView.loadUrl(bundle.getString("serviceTermsurl"));
        } else {
            this.webView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The identity check leaves the field alone if it has since been set to another instance's
        // view.
        if (webView != null && webView == this.findViewById(R.id.wv_serviceTerms)) {
            webView = null;
        }
        super.onDestroy();
    }
}
