package com.lanvizo.okpay.api.model;

/**
 * One row of okpayws/app/GetPaymentList's ResultData, as TransactionAdapter shows it. The fields
 * carry the server's key names, so Gson fills them directly.
 */
public class TransRecord {
    private String PaymentDate;
    private String StoreName;
    private String TradeType;
    private String Amount;
    private String ServiceTradeNo;
    private String MerchantTradeNo;

    public String getPaymentDate() {
        return PaymentDate;
    }

    public String getStoreName() {
        return StoreName;
    }

    public String getTradeType() {
        return TradeType;
    }

    public String getAmount() {
        return Amount;
    }

    public String getServiceTradeNo() {
        return ServiceTradeNo;
    }

    public String getMerchantTradeNo() {
        return MerchantTradeNo;
    }
}
