/*
 * Blanks the home WebView when a page title containing 404 arrives while
 * AppUtils.isInMaintenanceWindow is true, on API levels below 23 where HomePageClient's
 * HTTP-status check does not run.
 */
package app.auth;

import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.solrito.util.AppUtils;

public final class HomeChromeClient extends WebChromeClient {
    public final HomeFragment fragment;

    public HomeChromeClient(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        if (Build.VERSION.SDK_INT < 23 && title.contains("404") && AppUtils.isInMaintenanceWindow()) {
            this.fragment.webView.loadUrl("about:blank");
        }
    }
}
