/*
 * Parses an order's JSON once into product, payment, shipment and invoice parts, while id, date,
 * price and canReturn are read from the kept json on every call. Status drives three parallel
 * switches for text, color and background. Parceling writes only the json string and status; the
 * receiving side rebuilds every part by running the constructor again, then restores status. That
 * restored status can differ from the json's own value, because status is public and mutable.
 */
package com.lanvizo.solrito.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvizo.solrito.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One mall order as api/ec/orderList and api/ec/orderDetail send it. Status 5 and 7 are delivered
 * orders (returnable when canReturn), 8 a return in progress, 10 out of stock (cancellable),
 * 11 cancelled. It travels between the order screens as a Parcelable under "name_order".
 */
public class Order implements Parcelable {
    /**
     * Kept so the getters and parceling can read keys that are not copied into fields.
     */
    public final JSONObject json;
    public int status;
    private final List<Product> products = new ArrayList<>();
    private final Payment payment;
    private final ShipmentAddress shipmentAddress;
    private final Invoice invoice;

    /**
     * A missing products array leaves the list empty. A missing payment, shipment or invoice
     * object leaves that part null, so callers of getPayment, getShipmentAddress and getInvoice
     * must check for null.
     */
    public Order(JSONObject json) {
        this.json = json;
        this.status = json.optInt("status");
        JSONArray items = json.optJSONArray("products");
        // Testing items != null in the loop condition makes a missing array skip the loop.
        for (int i = 0; items != null && i < items.length(); i++) {
            products.add(new Product(items.optJSONObject(i)));
        }
        JSONObject part = json.optJSONObject("payment");
        payment = part == null ? null : new Payment(part);
        part = json.optJSONObject("shipment");
        shipmentAddress = part == null ? null : new ShipmentAddress(part);
        part = json.optJSONObject("invoice");
        invoice = part == null ? null : new Invoice(part);
    }

    public String getOrderID() {
        return json.optString("orderID");
    }

    public String getDate() {
        return json.optString("date");
    }

    /**
     * optInt gives 0 when price is missing or not numeric, so the text is then "0".
     */
    public String getPriceText() {
        return String.valueOf(json.optInt("price"));
    }

    public boolean canReturn() {
        return json.optBoolean("canReturn");
    }

    public List<Product> getProducts() {
        return products;
    }

    public Payment getPayment() {
        return payment;
    }

    public ShipmentAddress getShipmentAddress() {
        return shipmentAddress;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    /** Each product on its own line: "name x amount". */
    public String getItemListText() {
        // A newline goes only between products, so two products give "Tea x2\nCake x1" with no
        // trailing newline, and no products give an empty string.
        StringBuilder text = new StringBuilder();
        for (Product product : products) {
            if (text.length() > 0) text.append('\n');
            text.append(product.name).append(" x").append(product.amount);
        }
        return text.toString();
    }

    /**
     * Any status not listed, such as 1 to 4, 6 or 9, falls back to the processing text.
     */
    public int getStatusTextResource() {
        switch (status) {
            case 5: return R.string.order_status_5;
            case 7: return R.string.order_status_7;
            case 8: return R.string.order_status_8;
            case 10: return R.string.order_status_10;
            case 11: return R.string.order_status_11;
            default: return R.string.order_status_processing;
        }
    }

    /**
     * 10 gets the warning color, 5, 7 and 11 the done color, and everything else, including 8, the
     * active color. The background switch below uses the same grouping and must stay in step.
     */
    public int getStatusColorResource() {
        switch (status) {
            case 10: return R.color.order_status_warn;
            case 5: case 7: case 11: return R.color.order_status_done;
            default: return R.color.order_status_active;
        }
    }

    public int getStatusBackgroundResource() {
        switch (status) {
            case 10: return R.drawable.order_status_bg_warn;
            case 5: case 7: case 11: return R.drawable.order_status_bg_done;
            default: return R.drawable.order_status_bg_active;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The part objects are not written; createFromParcel rebuilds them from the json.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
        dest.writeInt(status);
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            try {
                Order order = new Order(new JSONObject(source.readString()));
                // Set after construction so a status changed in memory overrides the one in the
                // json.
                order.status = source.readInt();
                return order;
            } catch (JSONException e) {
                // Wraps the checked exception, which createFromParcel cannot declare; it arises
                // only if the parceled string is not valid JSON.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
