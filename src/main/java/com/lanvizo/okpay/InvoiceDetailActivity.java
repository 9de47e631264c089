package com.lanvizo.okpay;

import android.app.Activity;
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

import com.lanvizo.okpay.model.Order;
import com.lanvizo.okpay.model.WebAppInterface;

public class InvoiceDetailActivity extends TitleBarActivity {
    private Order order = null;
    private WebView webView;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on the profile and browse-detail buttons are swallowed here, and every other view
        // falls through to the superclass.
        if (id != R.id.btn_profile && id != R.id.browse_detail) {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invoice_detail);
        super.onCreate(savedInstanceState);
        titleText.setText(R.string.invoice_browse_detail);
        ImageButton btn_client_r = findViewById(R.id.btn_profile);
        btn_client_r.setVisibility(View.VISIBLE);
        btn_client_r.setOnClickListener(this);
        order = getIntent().getParcelableExtra("name_order");
        webView = findViewById(R.id.webview);
        final String invoiceLink = order.getInvoice().invoiceLink;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true stops the WebView from loading the URL itself; only the
                // same-origin branch returns false.
                if (url.startsWith("login://")) {
                    Intent i = new Intent();
                    i.setClass(InvoiceDetailActivity.this, LoginRegisterActivity.class);
                    InvoiceDetailActivity.this.startActivity(i);
                    return true;
                }
                if (isSameOrigin(invoiceLink, url)) {
                    return false;
                }
                // Other links open through ACTION_VIEW. If no app handles them, the exception is
                // printed and true is still returned, so nothing loads.
                try {
                    InvoiceDetailActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            a2.c_2.s(webView.getSettings());
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // The page can reach WebAppInterface's exposed methods under the JavaScript name
        // "Android", and the interface is registered before loadUrl so the invoice page gets it.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUserAgentString("Android");
        webView.loadUrl(invoiceLink);
    }

    private static boolean isSameOrigin(String base, String url) {
        if (base == null || url == null) {
            return false;
        }
        Uri b = Uri.parse(base);
        Uri u = Uri.parse(url);
        return b.getScheme() != null && b.getScheme().equalsIgnoreCase(u.getScheme())
                && b.getHost() != null && b.getHost().equalsIgnoreCase(u.getHost())
                && b.getPort() == u.getPort();
    }

    public static final void start(Activity from, Order order) {
        Intent start = new Intent(from, InvoiceDetailActivity.class);
        start.putExtra("name_order", order);
        from.startActivity(start);
    }
}
