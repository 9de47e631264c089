/*
 * Three-way result callback; only onSuccess carries a string value.
 */
package com.lanvizo.okpay.callback;

public interface ResultCallback {
    public void onConfirm();

    public void onSuccess(String status);

    public void onFailure();
}
