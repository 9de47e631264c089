/*
 * Copies the delivery fields from JSON. Both the receiver fields and the store fields are read
 * whatever shipping says, and optString makes any absent one an empty string.
 */
package com.lanvizo.solrito.model;

import com.lanvizo.solrito.R;

import org.json.JSONObject;

/** Where an order goes: shipping 1 to the receiver's address, 2 to a convenience store. */
public class ShipmentAddress {
    public final int shipping;
    public final String recvName;
    public final String recvMobile;
    public final String recvAddress;
    public final String storeNo;
    public final String storeName;
    public final String storePhone;
    public final String storeAddress;

    public ShipmentAddress(JSONObject json) {
        shipping = json.optInt("shipping");
        recvName = json.optString("recvName");
        recvMobile = json.optString("recvMobile");
        recvAddress = json.optString("recvAddress");
        storeNo = json.optString("storeNo");
        storeName = json.optString("storeName");
        storePhone = json.optString("storePhone");
        storeAddress = json.optString("storeAddress");
    }

    public int getShipping() {
        return shipping;
    }

    /**
     * Maps shipping to its label: 1 home, 2 store, and 0 (a missing key) or any other value the
     * generic label.
     */
    public int getShippingTextResource() {
        switch (shipping) {
            case 1: return R.string.order_shipping_home;
            case 2: return R.string.order_shipping_store;
            default: return R.string.order_shipping_other;
        }
    }
}
