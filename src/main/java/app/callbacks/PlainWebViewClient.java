/*
 * A WebViewClient with no overrides; setting it keeps link navigation inside the WebView.
 */
package app.callbacks;

import android.webkit.WebViewClient;

public final class PlainWebViewClient extends WebViewClient {
}
