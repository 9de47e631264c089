/*
 * Shows a page in a WebView, with the URL taken from the "data" extra and the title from the
 * "title" extra. JavaScript is enabled and a WebAppInterface is exposed to the page's scripts
 * under the name "Android". The cache is bypassed and the user agent string is replaced with
 * "Android".
 */
package com.lanvizo.okpay;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanvizo.okpay.model.WebAppInterface;

public class WebViewActivity extends TitleBarActivity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webivew);
        super.onCreate(savedInstanceState);
        String data = getIntent().getStringExtra("data");
        String title = getIntent().getStringExtra("title");

        titleText.setText(title);

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            a2.c_2.s(webView.getSettings());
        webView.getSettings().setJavaScriptEnabled(true);
        // Scripts on the loaded page can call the interface's annotated methods through the global
        // object named "Android".
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        // LOAD_NO_CACHE fetches the page from the network on every load instead of using cached
        // copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUserAgentString("Android");
        webView.loadUrl(data);
    }


}
