/*
 * Shows a share page in a WebView with JavaScript and DOM storage enabled, and exposes a
 * ShareJsBridge to the page as Android. It pushes login state, mobile, name, address and invoice
 * carrier into the page through javascriptTest.mobileSettUserInfo. loadProfile shows one progress
 * dialog, requests the profile with a ShareProfileCallback, and calls updateUserInfo at once with
 * whatever profile is on hand. dismissProgress removes that dialog by the same tag. The profile
 * and webView fields are inherited and shared by these methods.
 */
package com.lanvizo.solrito;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvizo.solrito.api.ProfileApiTool;
import com.lanvizo.solrito.api.model.Profile;

import app.auth.ProgressDialogFragment;
import app.jsbridge.ShareJsBridge;
import app.callbacks.PlainWebViewClient;
import app.callbacks.ShareProfileCallback;
import app.callbacks.ShareWebChromeClient;
import app.callbacks.WebPageActivity;
import app.solrito.util.AppUtils;

public class ShareActivity extends WebPageActivity {
  public static final int DEFAULT_MODE = 0;

  public ProgressDialogFragment progressDialog;

  public final void loadProfile() {
    if (AppUtils.loadAccount(this)) {
      //get profile
      try {
        FragmentManager fm = getSupportFragmentManager();
        progressDialog = ProgressDialogFragment.getInstance();
        // 避免重複產生出progressdialog
        if (fm.findFragmentByTag("progressdialog") == null) {
          progressDialog.show(fm, "progressdialog");
          fm.executePendingTransactions();
        }
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      ProfileApiTool.getUserProfileData(this, new ShareProfileCallback(this));
    } else {
      // Without a stored account the profile is cleared, so updateUserInfo below reports the user
      // as logged out.
      profile = null;
    }
    updateUserInfo();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_share);
    if (getSupportActionBar() != null) getSupportActionBar().hide();
    webView = findViewById(R.id.webview);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new PlainWebViewClient());
    webView.setWebChromeClient(new ShareWebChromeClient(this));
    WebSettings settings = webView.getSettings();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      settings.setSafeBrowsingEnabled(true);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    settings.setDatabaseEnabled(true);
    ShareJsBridge bridge = new ShareJsBridge(this);
    webView.addJavascriptInterface(bridge, "Android");
    // Posting queues the load on the view's message queue, so it runs after onCreate has returned.
    webView.post(
        new Runnable() {

          @Override
          public void run() {
            webView.loadUrl("https://shop.example/share");
          }
        });
  }

  public void onClick(View v) {}

  public final void dismissProgress() {
    Fragment fragment =
        getSupportFragmentManager().findFragmentByTag("progressdialog");
    if (fragment != null) {
      ((ProgressDialogFragment) fragment).dismissAllowingStateLoss();
    }
  }

  /**
   * Takes data from one of three sources. The first is the profile field. The second is nothing at
   * all when no account is stored, giving empty strings and logged out. The third is the stored
   * account preference as mobile plus the shared AppUtils.profile when present. Name and address
   * parts are joined without separators, so lastname A and firstname B give AB. The method is
   * synchronized, so calls run one at a time.
   */
  public final synchronized void updateUserInfo() {
    String userName = "";
    String userAddress = "";
    String mobile = "";
    String invoice = "";
    boolean isLoggedIn;
    if (profile != null) {
      mobile = profile.mobile;
      userName = profile.lastname + profile.firstname;
      userAddress = profile.city + profile.area + profile.address;
      invoice = profile.invoice_carrier;
      if (invoice == null) invoice = "";
      isLoggedIn = true;
    } else if (!AppUtils.loadAccount(this)) {
      isLoggedIn = false;
    } else {
      mobile = AppUtils.getPreference(this, "account");
      if (AppUtils.profile != null) {
        userName = AppUtils.profile.lastname + AppUtils.profile.firstname;
        userAddress = AppUtils.profile.city + AppUtils.profile.area + AppUtils.profile.address;
        invoice = AppUtils.profile.invoice_carrier;
        if (invoice == null) {
          invoice = "";
        }
      }
      isLoggedIn = true;
    }
    boolean finalIsLoggedIn = isLoggedIn;
    String finalMobile = escapeForJs(mobile);
    String finalUserName = escapeForJs(userName);
    String finalUserAddress = escapeForJs(userAddress);
    String finalInvoice = escapeForJs(invoice);
    // Posting keeps evaluateJavascript on the UI thread even when a caller is on another thread.
    // The page gets five single-quoted strings, and the login flag arrives as 'true' or 'false'.
    webView.post(
        new Runnable() {

          @Override
          public void run() {
            webView.evaluateJavascript(
                String.format(
                    "%s%s%s%s%s%s",
                    "javascript:javascriptTest.mobileSettUserInfo(",
                    "'" + finalIsLoggedIn + "',",
                    "'" + finalMobile + "',",
                    "'" + finalUserName + "',",
                    "'" + finalUserAddress + "',",
                    "'" + finalInvoice + "')"),
                new JsResultCallback());
          }
        });
  }

  // Escapes a value placed inside a single-quoted JavaScript string literal.
  private static String escapeForJs(String value) {
    if (value == null) {
      return null;
    }
    // Backslashes are doubled first, so the backslashes added for quotes and line breaks are not
    // doubled again. For example, O'Neil becomes O\'Neil.
    return value
        .replace("\\", "\\\\")
        .replace("'", "\\'")
        .replace("\n", "\\n")
        .replace("\r", "\\r");
  }

  @Override
  public final void onBackPressed() {
    if (webView != null) {
      // canGoBack guarantees an entry before the current one, so getCurrentIndex() - 1 is a valid
      // index. If isUrlAllowed rejects the current and previous URLs, the press is swallowed. Only
      // an empty history finishes the activity.
      if (webView.canGoBack()) {
        WebBackForwardList list = webView.copyBackForwardList();
        String currentUrl = list.getItemAtIndex(list.getCurrentIndex()).getUrl();
        String prevUrl = list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl();
        boolean allowed = AppUtils.isUrlAllowed(currentUrl, prevUrl);
        if (allowed) webView.goBack();
      } else {
        finish();
      }
    }
  }
}
