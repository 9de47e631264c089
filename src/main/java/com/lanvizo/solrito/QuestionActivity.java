/*
 * Shows a FAQ page in a WebView with JavaScript enabled. It loads the URL passed under
 * "questionurl" only when there is an active, connected, available network that is not a failover.
 * Otherwise it hides the WebView. The WebView is kept in a static field, which onDestroy clears
 * only when it still refers to this activity's view.
 */
package com.lanvizo.solrito;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.callbacks.BaseToolbarActivity;

public class QuestionActivity extends BaseToolbarActivity {
    public static WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_question);
        super.onCreate(savedInstanceState);
        titleView.setText("常見問題");

        // Extras are read without a null check and must hold "questionurl" whenever a network is
        // present.
        Bundle bundle = getIntent().getExtras();

        webView = (WebView) findViewById(R.id.wv_register);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()
                && activeNetwork.isConnectedOrConnecting() && !activeNetwork.isFailover()) {
            webView.loadUrl(bundle.getString("questionurl"));
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The static field is cleared only if it still holds this instance's view, so destroying
        // an older instance does not null a view set by a newer one.
        if (webView == findViewById(R.id.wv_register)) {
            webView = null;
        }
        super.onDestroy();
    }
}
