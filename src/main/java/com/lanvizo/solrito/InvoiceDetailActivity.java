package com.lanvizo.solrito;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.lanvizo.solrito.model.Order;
import com.lanvizo.solrito.model.WebAppInterface;

import app.callbacks.BaseToolbarActivity;

public class InvoiceDetailActivity extends BaseToolbarActivity {
    public Order order = null;
    public WebView webView;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks from these two views are consumed here with no action. Every other click falls
        // through to the base toolbar handling.
        if (id == R.id.browse_detail || id == R.id.btn_profile) {
        } else {
            super.onClick(v);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invoice_detail);
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.invoice_browse_detail);
        ImageButton btnProfile = (ImageButton) findViewById(R.id.btn_profile);
        btnProfile.setVisibility(View.VISIBLE);
        btnProfile.setOnClickListener(this);
        // Callers must supply the order under "name_order", because it is dereferenced below
        // without a null check.
        order = getIntent().getParcelableExtra("name_order");
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true marks the URL as handled, so the WebView does not load it.
                if (url.startsWith("login://")) {
                    Intent intent = new Intent();
                    intent.setClass(InvoiceDetailActivity.this, LoginRegisterActivity.class);
                    startActivity(intent);
                    return true;
                }
                String invoiceHost = Uri.parse(order.getInvoice().invoiceLink).getHost();
                String host = Uri.parse(url).getHost();
                if (invoiceHost == null || !invoiceHost.equalsIgnoreCase(host)) {
                    try {
                        // If no installed app can open the URL, the exception is dropped and the
                        // link simply does nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ignored) {
                    }
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Safe Browsing is switched off on API 26 and above, where the setting exists.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Scripts reach this object as window.Android. That depends on JavaScript being enabled on
        // the line above.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        // Ignores the cache, so the invoice page is fetched from the network on every load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Replaces the whole default user agent with the bare string "Android".
        webView.getSettings().setUserAgentString("Android");
        webView.loadUrl(order.getInvoice().invoiceLink);
    }
}
