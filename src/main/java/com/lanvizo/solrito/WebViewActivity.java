/*
 * Opens the URL from the data extra in a WebView. Other extras choose the layout, hide the
 * toolbar, pick the JavaScript interface and set screen brightness. Pages call the interface as
 * Android, and in member-center mode startPersonalArea closes this screen. With inkNeedBrowser
 * set, links containing jp.naver.line are handed to another app instead of loading in the view.
 */
package com.lanvizo.solrito;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lanvizo.solrito.model.WebAppInterface;

import java.net.URISyntaxException;

import app.callbacks.BaseToolbarActivity;

public class WebViewActivity extends BaseToolbarActivity {

  @Override
  @SuppressLint("SetJavaScriptEnabled")
  public final void onCreate(Bundle savedInstanceState) {
    // 添加判斷跳轉不同的layout
    String toggle = getIntent().getStringExtra("toggle");
    // Only the exact extra value toggle selects the v2 layout. Null or any other value gets the
    // default layout.
    setContentView(
        toggle != null && toggle.equals("toggle")
            ? R.layout.activity_web_view_v2
            : R.layout.activity_webivew);
    super.onCreate(savedInstanceState);

    String url = getIntent().getStringExtra("data");
    String title = getIntent().getStringExtra("title");

    titleView.setText(title);
    RelativeLayout toolbar = findViewById(R.id.toolbar);
    if (getIntent().getBooleanExtra("HIDDEN_TOOLBAR", false)) {
      toolbar.setVisibility(View.GONE);
    }

    WebView webView = findViewById(R.id.webview);

    webView.setWebChromeClient(new WebChromeClient());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      WebSettings settings = webView.getSettings();
      settings.setSafeBrowsingEnabled(false);
    }
    webView.getSettings().setJavaScriptEnabled(true);
    String fucution = getIntent().getStringExtra("FUNCTION");
    // Only FUNCTION equal to SolritoMemberCenterActivity swaps in MemberCenterInterface. A missing
    // extra falls back to the plain WebAppInterface.
    WebAppInterface webAppInterface =
        "SolritoMemberCenterActivity".equals(fucution)
            ? new MemberCenterInterface(this)
            : new com.lanvizo.solrito.model.WebAppInterface(this);
    webView.addJavascriptInterface(webAppInterface, "Android");
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    // The user agent is replaced outright by the text Android, not appended to the default.
    webView.getSettings().setUserAgentString("Android");

    boolean needBrowser = getIntent().getBooleanExtra("inkNeedBrowser", false);

    if (needBrowser) {
      webView.setWebViewClient(
          new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
              if (url.contains("jp.naver.line")) {
                Intent intent = null;
                try {
                  // parseUri turns the URL into an Intent. Requiring BROWSABLE and clearing
                  // component and selector makes it resolve only as a browsable implicit intent. A
                  // parse failure is logged, and the URL is still consumed without loading.
                  intent = Intent.parseUri(url, 0);
                  intent.addCategory(Intent.CATEGORY_BROWSABLE);
                  intent.setComponent(null);
                  intent.setSelector(null);
                } catch (URISyntaxException e) {
                  e.printStackTrace();
                  return true;
                }

                startActivity(intent);
                return true;
              }
              // Returning false lets the WebView load every other URL itself.
              return false;
            }
          });
    }

    webView.loadUrl(url);
    if (getIntent().getBooleanExtra("IsBrightest", false)) {
      WindowManager.LayoutParams layout = getWindow().getAttributes();
      // screenBrightness runs from 0 to 1, so 1f is the maximum.
      layout.screenBrightness = 1f;
    }
  }

  public final class MemberCenterInterface extends WebAppInterface {

    /** Instantiate the interface and set the context */
    public MemberCenterInterface(Context mContext) {
      super(mContext);
    }

    @JavascriptInterface
    @Override
    public void startPersonalArea(String showContent) {
      // showContent is ignored, and the call just finishes the enclosing activity.
      WebViewActivity.this.finish();
    }
  }
}
