/*
 * Reads one order line's name, quantity, unit price and original price from JSON; the getters turn
 * the numbers into display strings.
 */
package com.lanvizo.solrito.model;

import org.json.JSONObject;

/** One product line of an order. */
public class Product {
    public final String name;
    public final int amount;
    public final int price;
    public final int originPrice;

    public Product(JSONObject json) {
        name = json.optString("name");
        amount = json.optInt("amount");
        price = json.optInt("price");
        // Falls back to price when originPrice is absent, so a line without a discount shows two
        // equal prices.
        originPrice = json.optInt("originPrice", price);
    }

    public String getPriceText() {
        return String.valueOf(price);
    }

    public String getOriginPriceText() {
        return String.valueOf(originPrice);
    }

    /**
     * Unit price times quantity in int arithmetic: 45 and 3 give "135".
     */
    public String getTotalPriceText() {
        return String.valueOf(price * amount);
    }
}
