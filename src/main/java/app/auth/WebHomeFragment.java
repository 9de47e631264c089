/*
 * Base for tabs that show a web page in a WebView and route its links into the app. Subclasses
 * supply getStartUrl, which is loaded when the view is created, by loadStartPage, and when
 * reloading from the blank error page. The WebViewClient shows the view when a page finishes and
 * turns network failures and maintenance-window 404s into a blank page. For each URL it decides
 * whether to log out and open login, switch a MainActivity tab, stay in the WebView or hand off to
 * another app. needsHistoryClear lets loadStartPage wipe back history once the next page finishes.
 */
package app.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.URLUtil;

import androidx.fragment.app.Fragment;

import com.lanvizo.solrito.LoginRegisterActivity;
import com.lanvizo.solrito.MainActivity;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.model.WebAppInterface;

import app.solrito.util.AppUtils;

public abstract class WebHomeFragment extends Fragment {
    public WebView webView;
    /**
     * Set by loadStartPage and consumed by the next onPageFinished, which clears the back history
     * at that point.
     */
    public boolean needsHistoryClear = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_home, null);
        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Shown after every finished load, including about:blank after an error.
                webView.setVisibility(View.VISIBLE);
                if (needsHistoryClear) {
                    webView.clearHistory();
                    needsHistoryClear = false;
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                handleLoadError(errorCode);
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public final void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                int errorCode = rerr.getErrorCode();
                // Only main-frame failures count, so a failed image or script leaves the page in
                // place.
                if (req.isForMainFrame()) {
                    handleLoadError(errorCode);
                }
            }

            @Override
            public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // The main-frame check needs API 23. Older releases detect 404 from the page title
                // in onReceivedTitle instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // A 404 for the page itself is blanked only inside the maintenance window;
                    // outside it the server's page is shown.
                    if (request.isForMainFrame() && errorResponse.getStatusCode() == 404 && AppUtils.isInMaintenanceWindow()) {
                        webView.loadUrl("about:blank");
                    }
                }
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Logs out and opens login under request code 1001, which onActivityResult answers
                // by reloading.
                if (url.startsWith("login://")) {
                    AppUtils.logout(getActivity());
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginRegisterActivity.class);
                    startActivityForResult(intent, 1001);
                    return true;
                }

                // Links under this prefix open in MainActivity's tab 1, so the host must be a
                // MainActivity for the cast.
                if (url.startsWith("https://mall.store.example")) {
                    int tabPos = 1;
                    ((MainActivity) getContext()).openTab(tabPos, url);
                    return true;
                }

                // These rules apply only while the current page is on the app site. Mailbox links
                // switch to tab 0, and the ebill and bank prefixes stay in the WebView because
                // returning false here skips the external-link rule below.
                if (view.getUrl() != null && view.getUrl().startsWith("https://app.store.example")) {
                    if (url.startsWith(APIClient.WEBIVEW_DOMAIN + "mailbox")) {
                        int tabPos = 0;
                        ((MainActivity) getContext()).openTab(tabPos, url);
                        return true;
                    } else if (url.startsWith("http://203.0.113.10:8080/eService/ebill")) {
                        return false;
                    } else if (url.startsWith("https://www.bank.example")) {
                        return false;
                    }
                }
                // Other sites open in the browser, where their scripts can't reach the "Android" bridge.
                if (URLUtil.isNetworkUrl(url) && !url.startsWith(APIClient.WEBIVEW_DOMAIN) && !url.startsWith("https://app.store.example/")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link, so the tap does nothing.
                    }
                    return true;
                }
                // Non-network schemes and URLs on the app's own domains load inside the WebView.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @SuppressWarnings("deprecation")
            @Override
            public final void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Below API 23 a title containing 404 replaces the status check, e.g. a title "404
                // Not Found" during the maintenance window blanks the page.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (title.contains("404")) {
                        if (AppUtils.isInMaintenanceWindow()) {
                            // set web view blank
                            webView.loadUrl("about:blank");
                        }
                    }
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Scripts in loaded pages can call WebAppInterface through the global name Android.
        webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        // Caching is off, so every load fetches fresh content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Replaces the whole user agent with the fixed string Android rather than appending to the
        // default.
        webView.getSettings().setUserAgentString("Android");
        webView.loadUrl(getStartUrl());
        return rootView;
    }

    /**
     * Returns to the start page and marks history for clearing, so Back can't reach earlier pages.
     * Does nothing before the view exists.
     */
    public void loadStartPage() {
        if (webView != null) {
            webView.loadUrl(getStartUrl());
            needsHistoryClear = true;
        }
    }

    public abstract String getStartUrl();

    public final void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Reloads the current page, except that the blank error page is swapped for the start URL,
     * since reloading it would stay blank.
     */
    public void reloadPage() {
        if (webView != null) {
            if (webView.getUrl().equals("about:blank")) { // the error page
                webView.loadUrl(getStartUrl());
            } else {
                webView.reload();
            }
        }
    }

    public final void handleLoadError(int errorCode) {
        // Only DNS, connection and timeout failures count as offline. They show the no-network
        // dialog and blank the page, which reloadPage later recognizes. Other codes leave the
        // WebView's own error display.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {
            AppUtils.showNoNetworkDialog(getActivity());
            webView.loadUrl("about:blank");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login screen started under 1001 reloads; a canceled
        // login leaves the page as it was.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            this.reloadPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
