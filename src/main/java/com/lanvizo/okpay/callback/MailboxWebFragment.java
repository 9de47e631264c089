/*
 * Web tab that appends "mailbox" directly to the web domain, so it forms a separate path only if
 * the domain ends with a slash.
 */
package com.lanvizo.okpay.callback;

import com.lanvizo.okpay.api.APIClient;

public final class MailboxWebFragment extends WebViewFragment {
    @Override
    public final String getStartUrl() {
        StringBuilder str = new StringBuilder();
        str.append(APIClient.WEBIVEW_DOMAIN);
        str.append("mailbox");
        return str.toString();
    }
}
