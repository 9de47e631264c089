/*
 * Web tab whose start URL is the web domain root itself; onResume only forwards to the base class.
 */
package com.lanvizo.okpay.callback;

import com.lanvizo.okpay.api.APIClient;

public class HomeWebFragment extends WebViewFragment {
    private static final String TAG = "h";

    @Override
    public final String getStartUrl() {
        return APIClient.WEBIVEW_DOMAIN;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
