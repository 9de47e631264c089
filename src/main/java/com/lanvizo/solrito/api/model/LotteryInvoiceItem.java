package com.lanvizo.solrito.api.model;

/**
 * One registered invoice. InvoiceType A is not drawn yet, B has won the gift GiftID.
 */
public class LotteryInvoiceItem {
    public String InvoiceNum;
    public String PayTime;
    public String PayStore;
    public String PayPrice;
    public String InvoiceType;
    public String GiftID;
}
