/*
 * Back action for WebPageActivity: it steps back in the WebView history when possible and
 * otherwise finishes the activity.
 */
package app.callbacks;


public final class WebBackRunnable implements Runnable {
    private final WebPageActivity activity;

    public WebBackRunnable(WebPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.webView.canGoBack()) {
            this.activity.webView.goBack();
        } else {
            this.activity.finish();
        }
    }
}
