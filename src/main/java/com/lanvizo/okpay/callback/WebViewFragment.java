package com.lanvizo.okpay.callback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.URLUtil;

import androidx.fragment.app.Fragment;

import com.lanvizo.okpay.LoginRegisterActivity;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.model.WebAppInterface;
import com.lanvizo.okpay.utils.OkpayUtils;

public abstract class WebViewFragment extends Fragment {
    private static final String TAG = "c";
    /**
     * Set by resetToStart and consumed in onPageFinished. Clearing history only after the load
     * finishes leaves the new start page as the single entry, rather than the page it replaced.
     */
    private boolean clearHistoryPending = false;
    public WebView webView;

    /**
     * Any other error code leaves the page as it is, with no alert.
     */
    public static void handleError(WebViewFragment webViewFragment, int errorCode) {
        if (errorCode == -6 || errorCode == -2) {
            OkpayUtils.showNetworkErrorAlert(webViewFragment.getActivity());
            webViewFragment.webView.loadUrl("about:blank");
        }
    }

    public static boolean isClearHistoryPending(WebViewFragment webViewFragment) {
        return webViewFragment.clearHistoryPending;
    }

    /**
     * Always returns false after clearing the flag.
     */
    public static boolean resetClearHistoryPending(WebViewFragment webViewFragment) {
        webViewFragment.clearHistoryPending = false;
        return false;
    }

    public static String getLogTag() {
        return TAG;
    }

    public abstract String getStartUrl();

    public final void loadUrl(String targetUrl) {
        if (webView != null) {
            webView.loadUrl(targetUrl);
        }
    }

    /**
     * Goes back only when OkpayUtils.checkCanGoBack accepts the current and previous URLs; if it
     * refuses, nothing happens. With no history left, the host activity is finished instead.
     */
    public final void navigateBack() {
        if (webView != null) {
            if (webView.canGoBack()) {
                WebBackForwardList backForwardList = webView.copyBackForwardList();
                String currentUrl = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()).getUrl();
                // Because canGoBack returned true, the current index is at least 1, so index minus
                // one is a valid entry.
                String prevUrl = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - 1).getUrl();
                if (OkpayUtils.checkCanGoBack(currentUrl, prevUrl)) {
                    webView.goBack();
                }
            } else {
                getActivity().finish();
            }
        }
    }

    public final void refresh() {
        if (webView != null) {
            // After a network error the view holds about:blank, and reload would only reload the
            // blank page, so the start URL is loaded instead.
            if (webView.getUrl().equals("about:blank")) {
                webView.loadUrl(getStartUrl());
            } else {
                webView.reload();
            }
        }
    }

    public final void resetToStart() {
        if (webView != null) {
            webView.loadUrl(getStartUrl());
            // The flag is raised after loadUrl and cleared once that load reports finished.
            clearHistoryPending = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 matches the login launch in shouldOverrideUrlLoading, so a successful login
        // reloads the page and it can reflect the new state.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home, null);
        webView = view.findViewById(R.id.webview);
        webView.setWebViewClient(
            new WebViewClient() {
                @Override
                public final void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                    // Makes the WebView visible whenever any page finishes, then clears history if
                    // a reset is pending.
                    WebViewFragment.this.webView.setVisibility(View.VISIBLE);
                    if (WebViewFragment.isClearHistoryPending(WebViewFragment.this)) {
                        WebViewFragment.this.webView.clearHistory();
                        WebViewFragment.resetClearHistoryPending(WebViewFragment.this);
                    }
                }

                @Override
                public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                    // From API 23 onward, the request-based overload below handles errors. Its
                    // super call can route main-frame errors back here, so this check keeps one
                    // error from being handled twice.
                    if (Build.VERSION.SDK_INT < 23) {
                        WebViewFragment.handleError(WebViewFragment.this, errorCode);
                    }
                }

                @Override
                public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                    super.onReceivedError(webView, webResourceRequest, webResourceError);
                    int errorCode = webResourceError.getErrorCode();
                    // Only main-frame failures raise the alert; a failing image or script inside
                    // the page does not.
                    if (webResourceRequest.isForMainFrame()) {
                        WebViewFragment.handleError(WebViewFragment.this, errorCode);
                    }
                }

                @Override
                public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                    super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                    WebViewFragment.getLogTag();
                }

                @Override
                public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    if (url.startsWith("login://")) {
                        Intent intent = new Intent();
                        intent.setClass(WebViewFragment.this.getActivity(), LoginRegisterActivity.class);
                        WebViewFragment.this.startActivityForResult(intent, 1001);
                        return true;
                    }
                    // Other sites open in the browser, where their scripts can't reach the "Android" bridge.
                    if (URLUtil.isNetworkUrl(url) && !url.startsWith(APIClient.WEBIVEW_DOMAIN)) {
                        try {
                            WebViewFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles this link, so the tap does nothing.
                        }
                        return true;
                    }
                    // Returning false lets the WebView load the URL itself; this covers web-domain
                    // pages and non-network schemes.
                    return false;
                }
            }
        );
        webView.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= 26) {
            a2.c_2.s(webView.getSettings());
        }
        WebSettings webSettings = webView.getSettings();
        // Page scripts can call the WebAppInterface as "Android"; it is built with the current
        // host activity.
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        // LOAD_NO_CACHE makes every load fetch from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The whole user agent is replaced with "Android", not appended to the default string.
        webView.getSettings().setUserAgentString("Android");
        webView.loadUrl(getStartUrl());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
