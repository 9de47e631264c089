/*
 * JavaScript bridge for ShareActivity's WebView. LoginSolriTo reloads the profile when loadAccount
 * returns true and otherwise starts LoginRegisterActivity without expecting a result.
 */
package app.jsbridge;

import android.content.Intent;

import com.lanvizo.solrito.LoginRegisterActivity;
import com.lanvizo.solrito.ShareActivity;

import app.callbacks.WebBackRunnable;

import app.solrito.util.AppUtils;

public final class ShareJsBridge {
    public ShareActivity activity ;
    public ShareJsBridge(ShareActivity activity)
    {
        this.activity=activity;
    }
    @android.webkit.JavascriptInterface
    public void LoginSolriTo() {
        if(AppUtils.loadAccount(activity)) {
            activity.loadProfile();
        }else
        {
            Intent intent = new Intent(activity, LoginRegisterActivity.class);
            activity.startActivity(intent);
        }
    }
    @android.webkit.JavascriptInterface
    public void ReSetSolriToUserInfo() {
        activity.loadProfile();
    }

    @android.webkit.JavascriptInterface
    public void startPersonalArea(String str) {
        final Runnable command = new WebBackRunnable(activity);

        // Bridge calls arrive off the UI thread, so the runnable is queued on the WebView to run
        // on its UI thread.
        activity.webView.post(command);
    }

}
