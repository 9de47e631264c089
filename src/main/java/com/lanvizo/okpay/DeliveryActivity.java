/*
 * Shows the delivery details of one Order passed as a parcelable extra by start: order number,
 * date and price lines built from one shared format string, then the shipping method text and the
 * recipient's name and mobile. Depending on the shipping type of the order's ShipmentAddress it
 * then reveals either the recipient address or the store number, name, phone and address, each
 * only when it holds text. Clicks go straight on to BaseActivity.
 */
package com.lanvizo.okpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvizo.okpay.model.Order;
import com.lanvizo.okpay.model.ShipmentAddress;

public class DeliveryActivity extends BaseActivity {

    private static final String TAG = "OrderInfoActivity";

    /**
     * The order goes in under the name_order key, which onCreate reads back; onCreate needs this
     * extra to fill any field.
     */
    public static final void start(
            Activity fromActivity,
            Order order) {
        fromActivity.startActivity(new Intent(fromActivity, DeliveryActivity.class).putExtra("name_order", order));
    }

    private Order order = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_delivery);
        super.onCreate(savedInstanceState);

        titleText.setText(R.string.delivery_info);

        order = getIntent().getParcelableExtra("name_order");

        // order info

        TextView orderIdTextView = (TextView) findViewById(R.id.order_id);
        // Each header line fills order_title_value_format with a label string and a value; the
        // shipping title passes an empty value so only its label shows.
        orderIdTextView.setText(
                getString(R.string.order_title_value_format,
                        getString(R.string.order_number),
                        order.getOrderID()));

        TextView orderDateTextView = (TextView) findViewById(R.id.order_date);
        orderDateTextView.setText(
                getString(R.string.order_title_value_format,
                        getString(R.string.order_date),
                        order.getDate()));

        TextView orderPriceTextView = (TextView) findViewById(R.id.order_item_title);
        orderPriceTextView.setText(
                getString(R.string.order_title_value_format,
                        getString(R.string.order_price),
                        withDollarSign(order.getPriceText())));

        TextView shippingTitleTextView = (TextView) findViewById(R.id.shipping_title);
        shippingTitleTextView.setText(
                getString(R.string.order_title_value_format,
                        getString(R.string.delivery_method),
                        ""));

        // shipping info
        ShipmentAddress shippingAddress = order.getShipmentAddress();
        TextView shippingValueTextView = (TextView) findViewById(R.id.shipping_value);
        TextView shippingValueDetailTextView = (TextView) findViewById(R.id.shipping_subtitle);
        // The method line and its subtitle both get the same text resource from the address.
        shippingValueTextView.setText(shippingAddress.getShippingTextResource());
        shippingValueDetailTextView.setText(shippingAddress.getShippingTextResource());

        TextView shippingRecvTextView = (TextView) findViewById(R.id.shipping_recv);
        shippingRecvTextView.setText(shippingAddress.recvName);

        TextView shippingRecvMobileTextView = (TextView) findViewById(R.id.shipping_recv_mobile);
        shippingRecvMobileTextView.setText(shippingAddress.recvMobile);

        TextView shippingRecvAddressTextView = (TextView) findViewById(R.id.shipping_recv_address);
        TextView shippingStoreNoTextView = (TextView) findViewById(R.id.shipping_store_no);
        TextView shippingStoreNameTextView = (TextView) findViewById(R.id.shipping_store_name);
        TextView shippingStorePhoneTextView = (TextView) findViewById(R.id.shipping_store_phone);
        TextView shippingStoreAddressTextView = (TextView) findViewById(R.id.shipping_store_address);

        // home delivery
        if (shippingAddress.getShipping() == 1) {
            // Shipping type 1, marked as home delivery, considers only the recipient address; it
            // is revealed only when non-empty, so an empty address keeps the visibility the layout
            // gives it.
            if (!TextUtils.isEmpty(shippingAddress.recvAddress)) {
                shippingRecvAddressTextView.setVisibility(View.VISIBLE);
                shippingRecvAddressTextView.setText(shippingAddress.recvAddress);
            }
        }
        // store delivery
        else if (shippingAddress.getShipping() == 2) {
            // Shipping type 2, marked as store delivery, reveals each of the four store fields
            // separately and only when it holds text; shipping values other than 1 and 2 reveal no
            // address field at all.
            if (!TextUtils.isEmpty(shippingAddress.storeNo)) {
                shippingStoreNoTextView.setVisibility(View.VISIBLE);
                shippingStoreNoTextView.setText(shippingAddress.storeNo);
            }
            if (!TextUtils.isEmpty(shippingAddress.storeName)) {
                shippingStoreNameTextView.setVisibility(View.VISIBLE);
                shippingStoreNameTextView.setText(shippingAddress.storeName);
            }
            if (!TextUtils.isEmpty(shippingAddress.storePhone)) {
                shippingStorePhoneTextView.setVisibility(View.VISIBLE);
                shippingStorePhoneTextView.setText(shippingAddress.storePhone);
            }
            if (!TextUtils.isEmpty(shippingAddress.storeAddress)) {
                shippingStoreAddressTextView.setVisibility(View.VISIBLE);
                shippingStoreAddressTextView.setText(shippingAddress.storeAddress);
            }
        }
    }

    /**
     * The switch has only a default branch, and super.onClick runs after it for every view, so any
     * case added here would still reach BaseActivity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            default: {
                break;
            }
        }
        super.onClick(v);
    }
}
