/*
 * Hosts a web page with JavaScript, DOM storage and a native bridge named Android, and pushes the
 * signed-in user's details into that page. loadUserProfile shows a progress dialog and starts a
 * profile fetch whose result goes to ShareProfileCallback. updateUserInfo builds a script call
 * from either the inherited profile field or AppUtils.profile. dismissProgress closes the dialog
 * by its tag. Back presses walk the page history only where AppUtils.isUrlAllowed accepts the
 * step.
 */
package com.lanvizo.solrito;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvizo.solrito.api.ProfileApiTool;
import com.lanvizo.solrito.api.model.Profile;

import app.callbacks.PlainWebViewClient;
import app.callbacks.ShareProfileCallback;
import app.callbacks.ShareWebChromeClient;
import app.callbacks.WebPageActivity;

import app.auth.ProgressDialogFragment;

import app.jsbridge.GameJsBridge;

import app.solrito.util.AppUtils;

public class GameActivity extends WebPageActivity {

    public ProgressDialogFragment progressDialog;

    public static final int defaultValue = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        if (null != getSupportActionBar()) {
            getSupportActionBar().hide();
        }

        webView = findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new PlainWebViewClient());

        webView.setWebChromeClient(new ShareWebChromeClient(this));

        WebSettings webSettings2 = webView.getSettings();
        // Safe Browsing needs API 26 and mixed content mode needs API 21, so older devices skip
        // those settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings2.setSafeBrowsingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings2.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings2.setJavaScriptEnabled(true);
        webSettings2.setDomStorageEnabled(true);
        webSettings2.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings2.setDatabaseEnabled(true);

        webView.addJavascriptInterface(new GameJsBridge(this), "Android");

        // Posting defers the load to the view's message queue, so it runs after onCreate returns.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("https://app.example/games");
            }
        });

    }

    /**
     * With a stored account, shows the progress dialog once and requests the profile. The tag
     * check stops dialogs from stacking. Without an account the profile is cleared.
     * updateUserInfo runs right away in both cases, so the first push happens before the fetch
     * returns.
     */
    public final void loadUserProfile() {
        if (AppUtils.loadAccount(this)) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                progressDialog = ProgressDialogFragment.getInstance();
                if (fragmentManager.findFragmentByTag("progressdialog") == null) {
                    progressDialog.show(fragmentManager, "progressdialog");
                    // Running the pending transaction at once makes the dialog findable by its tag
                    // straight away, so a second call right after does not add another dialog.
                    fragmentManager.executePendingTransactions();
                }
            } catch (IllegalStateException e) {
                // Showing the dialog after state has been saved throws IllegalStateException. It
                // is only printed, and the profile fetch below still starts.
                e.printStackTrace();
            }
            ProfileApiTool.getUserProfileData(this, new ShareProfileCallback(this));
        } else {
            profile = null;
        }
        updateUserInfo();
    }

    /**
     * Picks one source for the values: the activity's profile if set, otherwise AppUtils.profile
     * when AppUtils.loadAccount returns true, with the account read from the "account" preference.
     * With no account every field stays empty and the flag is false. Names and addresses are plain
     * concatenations, so lastname "A" and firstname "B" give "AB". The method is synchronized, so
     * concurrent callers build and post one call at a time.
     */
    public final synchronized void updateUserInfo() {
        boolean isLoggedIn;
        String userAccount = "";
        String userName = "";
        String userAddress = "";
        String invoiceCarrierId = "";

        if (null != profile) {
            isLoggedIn = true;
            userAccount = profile.mobile;
            userName = profile.lastname + profile.firstname;
            userAddress = profile.city + profile.area + profile.address;
            if (null != profile.invoice_carrier) {
                invoiceCarrierId = profile.invoice_carrier;
            }
        } else {
            // When logged in but with no cached AppUtils.profile, it still reports true and the
            // stored account, and leaves the other fields empty.
            if (AppUtils.loadAccount(this)) {
                isLoggedIn = true;
                userAccount = AppUtils.getPreference(this, "account");
                if (null == AppUtils.profile) {
                } else {
                    userName = AppUtils.profile.lastname + AppUtils.profile.firstname;
                    userAddress = AppUtils.profile.city + AppUtils.profile.area + AppUtils.profile.address;
                    if (null != AppUtils.profile.invoice_carrier) {
                        invoiceCarrierId = AppUtils.profile.invoice_carrier;
                    }
                }
            } else {
                isLoggedIn = false;
            }
        }

        final boolean finalIsLoggedIn = isLoggedIn;
        final String finalUserAccount = userAccount;
        final String finalUserName = userName;
        final String finalUserAddress = userAddress;
        final String finalInvoiceCarrierId = invoiceCarrierId;

        // The values are copied into final locals for the runnable. It runs on the view's thread,
        // where WebView calls such as evaluateJavascript must be made.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Every argument is sent as a quoted string, the flag included; with nobody logged
                // in the call is mobileSettUserInfo('false','','','','').
                webView.evaluateJavascript(String.format("%s%s%s%s%s%s", "javascript:javascriptTest.mobileSettUserInfo(", "'" + finalIsLoggedIn + "',", "'" + escapeJs(finalUserAccount) + "" + "',", "'" + escapeJs(finalUserName) + "" + "',", "'" + escapeJs(finalUserAddress) + "" + "',", "'" + escapeJs(finalInvoiceCarrierId) + "" + "')"), new GameEvaluateCallback());
            }
        });
    }

    // 轉義放入 JavaScript 單引號字串的內容
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public final void dismissProgress() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag("progressdialog");
        if (prev != null) {
            ProgressDialogFragment df = (ProgressDialogFragment) prev;
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws after state has
            // been saved.
            df.dismissAllowingStateLoss();
            if (getClass().getSimpleName().equals("InputPasswordWarnActivity")) {

            }
        }
    }

    @Override
    public final void onBackPressed() {
        if (webView != null) {
            if (webView.canGoBack()) {
                WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                String currentUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex()).getUrl();
                String historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                // When the check rejects the step back, the press is ignored and the page stays.
                // The activity finishes only when there is no history.
                if (AppUtils.isUrlAllowed(currentUrl, historyUrl)) {
                    webView.goBack();
                }
            } else {
                finish();
            }

        }
    }
}
