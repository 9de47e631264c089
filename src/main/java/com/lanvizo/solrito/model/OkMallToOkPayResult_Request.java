/*
 * Carries the six values of one wallet pay request. The constructor only copies its arguments, so
 * they must be passed in the order payment id, account, token, store name, amount, result URL.
 */
package com.lanvizo.solrito.model;

import java.io.Serializable;

/** The pay request OkMallToOkPayHub passes to the wallet's hub. */
public class OkMallToOkPayResult_Request implements Serializable {
    public String PaymentId;
    public String Account;
    public String FCMToken;
    public String StoreName;
    public String Amount;
    public String ResultUrl;

    public OkMallToOkPayResult_Request(String paymentId, String account, String fcmToken, String storeName, String amount, String resultUrl) {
        this.PaymentId = paymentId;
        this.Account = account;
        this.FCMToken = fcmToken;
        this.StoreName = storeName;
        this.Amount = amount;
        this.ResultUrl = resultUrl;
    }
}
