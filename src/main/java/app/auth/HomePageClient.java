/*
 * Routes the home WebView's page events back to HomeFragment: navigation start, first visible
 * paint and each in-app link refresh the user data via loadProfile, load errors go to
 * handleLoadError, and mailbox links open in WebViewActivity. onPageFinished reveals the WebView
 * and performs a pending history clear once.
 */
package app.auth;

import android.view.View;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.WebViewActivity;
import com.lanvizo.solrito.api.APIClient;

public final class HomePageClient extends WebViewClient {
    public final HomeFragment fragment;

    public HomePageClient(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageCommitVisible(WebView webView, String url) {
        super.onPageCommitVisible(webView, url);
        // With onPageStarted and shouldOverrideUrlLoading this runs loadProfile several times per
        // navigation, so the newly committed page receives the user info again.
        this.fragment.loadProfile();
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        this.fragment.webView.setVisibility(View.VISIBLE);
        // The flag is reset after use, so history is cleared once per request, after the new page
        // has loaded.
        if (this.fragment.needsHistoryClear) {
            this.fragment.webView.clearHistory();
            this.fragment.needsHistoryClear = false;
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        this.fragment.loadProfile();
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Only main-frame failures reach handleLoadError; failed images or scripts inside the page
        // are ignored.
        if (webResourceRequest.isForMainFrame()) {
            this.fragment.handleLoadError(webResourceError.getErrorCode());
        }
    }

    @Override
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        // API 23 and up see the 404 status here; older versions rely on the title check in
        // HomeChromeClient.
        if (Build.VERSION.SDK_INT >= 23 && webResourceRequest.isForMainFrame() && webResourceResponse.getStatusCode() == 404 && AppUtils.isInMaintenanceWindow()) {
            this.fragment.webView.loadUrl("about:blank");
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true keeps the mailbox URL out of this WebView and hands it to WebViewActivity
        // in the extra named data.
        if (url.startsWith(APIClient.WEBIVEW_DOMAIN + "mailbox")) {
            Intent intent = new Intent();
            intent.setClass(this.fragment.getActivity(), WebViewActivity.class);
            intent.putExtra("data", url);
            intent.putExtra("title", "");
            intent.putExtra("toggle", "toggle");
            intent.putExtra("inkNeedBrowser", true);
            this.fragment.startActivity(intent);
            return true;
        }
        this.fragment.loadProfile();
        return false;
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        // This older overload forwards every error code without a main-frame check.
        this.fragment.handleLoadError(errorCode);
    }
}
