package com.lanvizo.solrito.model;

import org.json.JSONObject;

/** An order's e-invoice: its number, date, amount and the page that shows it. */
public class Invoice {
    public final String invoice;
    public final String date;
    public final int price;
    public final String invoiceLink;

    public Invoice(JSONObject json) {
        invoice = json.optString("invoice");
        date = json.optString("date");
        price = json.optInt("price");
        invoiceLink = json.optString("invoiceLink");
    }

    public String getDateText() {
        return date;
    }

    public String getPriceText() {
        return String.valueOf(price);
    }
}
