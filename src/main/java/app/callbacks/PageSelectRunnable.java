package app.callbacks;

import app.auth.WebHomeFragment;

import com.lanvizo.solrito.MainActivity;

/**
 * Posted by MainActivity.onNewIntent: loads the notification's URL in the home tab (page 2).
 */
public final class PageSelectRunnable implements Runnable {
    public final MainActivity activity;
    public final String url;

    public PageSelectRunnable(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        ((WebHomeFragment) activity.fragments.get(2)).loadUrl(url);
    }
}
