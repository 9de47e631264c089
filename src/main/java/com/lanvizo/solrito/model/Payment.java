package com.lanvizo.solrito.model;

import android.content.Context;

import com.lanvizo.solrito.R;

import org.json.JSONObject;

/**
 * How an order was paid: payMethod 1 credit card, 2 allPay, 3 bank transfer (ATM); the products'
 * price, the points used, the shipping fee and whether it ships home (shipping 1) or to a shop.
 */
public class Payment {
    public final int payMethod;
    public final int productPrice;
    public final int fare;
    public final int point;
    public final int shipping;

    public Payment(JSONObject json) {
        payMethod = json.optInt("payMethod");
        productPrice = json.optInt("productPrice");
        fare = json.optInt("fare");
        point = json.optInt("point");
        shipping = json.optInt("shipping");
    }

    public String getProductPriceText() {
        return String.valueOf(productPrice);
    }

    public String getFareText() {
        return String.valueOf(fare);
    }

    public String getPointText(Context context) {
        return context.getString(R.string.payment_point_format, point);
    }

    public boolean isShippingHome() {
        return shipping == 1;
    }

    public int getPayMethodTextResource() {
        switch (payMethod) {
            case 1: return R.string.payment_method_credit_card;
            case 2: return R.string.payment_method_all_pay;
            case 3: return R.string.payment_method_atm;
            default: return R.string.payment_method_other;
        }
    }
}
