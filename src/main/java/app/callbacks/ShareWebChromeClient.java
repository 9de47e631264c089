/*
 * WebChromeClient that blanks the page on devices below API 23: when a received title contains 404
 * while AppUtils.isInMaintenanceWindow is true, it loads about:blank in place of that page.
 */
package app.callbacks;

import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.solrito.util.AppUtils;


public final class ShareWebChromeClient extends WebChromeClient {
    private final WebPageActivity activity;

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (Build.VERSION.SDK_INT < 23 && title.contains("404") && AppUtils.isInMaintenanceWindow()) {
            activity.webView.loadUrl("about:blank");
        }
    }

    public ShareWebChromeClient(WebPageActivity activity) {
        this.activity = activity;
    }
}
