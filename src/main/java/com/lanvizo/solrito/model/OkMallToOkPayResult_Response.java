/*
 * Holds the eleven strings of the wallet's answer, each copied as given. Serializable lets it
 * travel inside OkMallToOkPayResult as an intent extra.
 */
package com.lanvizo.solrito.model;

import java.io.Serializable;

/** The wallet's answer, as the wallet's hub stored it in preferences. */
public class OkMallToOkPayResult_Response implements Serializable {
    public String ReturnCode;
    public String ReturnMsg;
    public String ServiceTradeNo;
    public String CardNo;
    public String Account;
    public String Amount;
    public String ECOrderNo;
    public String CardToken;
    public String PayTime;
    public String BankNo;
    public String member_id;

    /**
     * All eleven parameters are Strings, so two swapped arguments still compile. Keep this order:
     * return code, message, trade no, card no, account, amount, EC order no, card token, pay time,
     * bank no, member id.
     */
    public OkMallToOkPayResult_Response(String returnCode, String returnMsg, String serviceTradeNo, String cardNo, String account, String amount,
                                        String ecOrderNo, String cardToken, String payTime, String bankNo, String memberId) {
        this.ReturnCode = returnCode;
        this.ReturnMsg = returnMsg;
        this.ServiceTradeNo = serviceTradeNo;
        this.CardNo = cardNo;
        this.Account = account;
        this.Amount = amount;
        this.ECOrderNo = ecOrderNo;
        this.CardToken = cardToken;
        this.PayTime = payTime;
        this.BankNo = bankNo;
        this.member_id = memberId;
    }
}
