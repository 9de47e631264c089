/*
 * Two-outcome callback; each method receives a string plus the Context to act on.
 */
package com.lanvizo.okpay.callback;

import android.content.Context;

public interface RequestCallback {
    public void onSuccessCallback(String code, Context context);
    public void onFailureCallback(String value, Context context);
}
