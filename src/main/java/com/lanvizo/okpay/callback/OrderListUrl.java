/*
 * Supplies the WebViewFragment start URL: APIClient.WEBIVEW_DOMAIN followed directly by "list".
 */
package com.lanvizo.okpay.callback;

import com.lanvizo.okpay.api.APIClient;

public final class OrderListUrl extends WebViewFragment {
    @Override
    public final String getStartUrl() {
        return new StringBuilder().append(APIClient.WEBIVEW_DOMAIN).append("list").toString();
    }
}
