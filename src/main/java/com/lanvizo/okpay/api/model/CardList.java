package com.lanvizo.okpay.api.model;

/**
 * One bound card of okpayws/app/GetCardList's ResultData (capitalised keys, like the other
 * okpayws fields). DefaultPay is "Y" for the card paid with by default.
 */
public class CardList {
    private String CardHash;
    private String CardName;
    private String CardNickName;
    private String CardNo;
    private String CardType;
    private String DefaultPay;

    public String getCardHash() { return CardHash; }
    public String getCardName() { return CardName; }
    public String getCardNickName() { return CardNickName; }
    public String getCardNo() { return CardNo; }
    public String getCardType() { return CardType; }
    public String getDefaultPay() { return DefaultPay; }
}
