package app.callbacks;

import com.lanvizo.solrito.ShareActivity;

public final class WebBackRunnable implements Runnable {
    private final ShareActivity activity;

    public WebBackRunnable(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Steps back through web history, and closes the activity only when no earlier page is
        // left.
        if (this.activity.webView.canGoBack()) {
            this.activity.webView.goBack();
        } else {
            this.activity.finish();
        }
    }
}
