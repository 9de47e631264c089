/*
 * JavaScript bridge for GameActivity's WebView. Login either reloads the user profile or opens the
 * login screen without expecting a result. startPersonalArea posts a WebBackRunnable to the
 * WebView.
 */
package app.jsbridge;

import android.content.Intent;

import com.lanvizo.solrito.GameActivity;
import com.lanvizo.solrito.LoginRegisterActivity;

import app.callbacks.WebBackRunnable;

import app.solrito.util.AppUtils;

public final class GameJsBridge {

    public GameActivity activity;
    public GameJsBridge(GameActivity activity)
    {
        this.activity=activity;
    }
    @android.webkit.JavascriptInterface
    public void LoginSolriTo() {
        if(AppUtils.loadAccount(activity)) {
            activity.loadUserProfile();
        }else
        {
            Intent intent = new Intent(activity, LoginRegisterActivity.class);
            activity.startActivity(intent);
        }
    }
    @android.webkit.JavascriptInterface
    public void ReSetSolriToUserInfo() {
        activity.loadUserProfile();
    }
    @android.webkit.JavascriptInterface
    public void startPersonalArea(String str) {
        final Runnable command = new WebBackRunnable(activity);

        // JavascriptInterface methods run on a background thread, so the work is posted to run on
        // the WebView's UI thread.
        activity.webView.post(command);
    }
}
