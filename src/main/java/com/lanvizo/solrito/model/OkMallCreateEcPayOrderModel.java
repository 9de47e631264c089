package com.lanvizo.solrito.model;

/**
 * The mall's ECPay order form: postURL is where the form goes; every other field is one of the
 * form's inputs, named as the field with its first letter upper-cased (merchantID -> MerchantID).
 */
public class OkMallCreateEcPayOrderModel {
    public String postURL;
    public String merchantID;
    public String merchantTradeNo;
    public String merchantTradeDate;
    public String paymentType;
    public String totalAmount;
    public String tradeDesc;
    public String itemName;
    public String returnURL;
    public String choosePayment;
    public String encryptType;
    public String clientBackURL;
    public String checkMacValue;
}
