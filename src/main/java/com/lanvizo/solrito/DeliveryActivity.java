/*
 * Shows the delivery details of one order passed in the launching intent: order number, date,
 * formatted total, delivery method and then either the recipient address or the pickup store. Each
 * header line is built from the shared order_title_value_format string with a title resource and a
 * value. The shipment type decides which optional address or store rows are filled in.
 */
package com.lanvizo.solrito;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvizo.solrito.model.Order;
import com.lanvizo.solrito.model.ShipmentAddress;

import app.callbacks.BaseToolbarActivity;

public class DeliveryActivity extends BaseToolbarActivity {

    @Override
    public final void onCreate(Bundle bundle) {

        setContentView(R.layout.activity_delivery);
        super.onCreate(bundle);
        titleView.setText(R.string.delivery_info);

        // The Order arrives as a Parcelable extra under "name_order", and every view below is
        // filled from it.
        order = getIntent().getParcelableExtra("name_order");

        // 訂單編號
        TextView orderIdTitle = findViewById(R.id.order_id);
        // order_title_value_format takes two arguments, a title and a value. Each header line
        // passes a string resource as the title and an order field as the value.
        orderIdTitle.setText(getString(R.string.order_title_value_format, getString(R.string.order_number), order.getOrderID()));

        // 成立日期
        TextView orderDateTextView = findViewById(R.id.order_date);
        orderDateTextView.setText(getString(R.string.order_title_value_format, getString(R.string.order_date), order.getDate()));

        // 訂單金額, 顯示在 (購物清單)
        TextView totalTextView = findViewById(R.id.order_item_title);
        // The price text goes through the inherited formatPrice before it is put in the format.
        totalTextView.setText(
                getString(R.string.order_title_value_format,
                        getString(R.string.order_price),
                        formatPrice(order.getPriceText())));

        // 配送方式
        TextView shippingTitle = findViewById(R.id.shipping_title);
        // An empty value is passed, so this line shows only the delivery-method title; the method
        // itself goes into shippingValue below.
        shippingTitle.setText(
                getString(
                        R.string.order_title_value_format,
                        getString(R.string.delivery_method),
                        ""));

        ShipmentAddress shipmentAddress = order.getShipmentAddress();
        TextView shippingValue = findViewById(R.id.shipping_value);
        // shippingValue and shippingSubtitle both get the same text resource, which the shipment
        // address picks.
        shippingValue.setText(shipmentAddress.getShippingTextResource());

        TextView shippingSubtitle = findViewById(R.id.shipping_subtitle);
        shippingSubtitle.setText(shipmentAddress.getShippingTextResource());

        TextView shipping_recv = findViewById(R.id.shipping_recv);
        shipping_recv.setText(shipmentAddress.recvName);

        TextView shipping_recv_mobile = findViewById(R.id.shipping_recv_mobile);
        shipping_recv_mobile.setText(shipmentAddress.recvMobile);

        TextView shipping_recv_address = findViewById(R.id.shipping_recv_address);
        TextView shipping_store_no = findViewById(R.id.shipping_store_no);
        TextView shipping_store_address = findViewById(R.id.shipping_store_address);
        TextView shipping_store_name = findViewById(R.id.shipping_store_name);
        TextView shipping_store_phone = findViewById(R.id.shipping_store_phone);

        // Shipping type 1 fills the recipient address and type 2 fills store number, name, phone
        // and address; any other type changes none of these views. Inside a branch each view is
        // made visible and filled only when its field is non-empty; otherwise its visibility stays
        // as the layout set it.
        if (shipmentAddress.getShipping() == 1) {

            if (!TextUtils.isEmpty(shipmentAddress.recvAddress)) {
                shipping_recv_address.setVisibility(View.VISIBLE);
                shipping_recv_address.setText(shipmentAddress.recvAddress);
            }

        } else if (shipmentAddress.getShipping() == 2) {

            if (!TextUtils.isEmpty(shipmentAddress.storeNo)) {
                shipping_store_no.setVisibility(View.VISIBLE);
                shipping_store_no.setText(shipmentAddress.storeNo);
            }
            if (!TextUtils.isEmpty(shipmentAddress.storeName)) {
                shipping_store_name.setVisibility(View.VISIBLE);
                shipping_store_name.setText(shipmentAddress.storeName);
            }
            if (!TextUtils.isEmpty(shipmentAddress.storePhone)) {
                shipping_store_phone.setVisibility(View.VISIBLE);
                shipping_store_phone.setText(shipmentAddress.storePhone);
            }
            if (!TextUtils.isEmpty(shipmentAddress.storeAddress)) {
                shipping_store_address.setVisibility(View.VISIBLE);
                shipping_store_address.setText(shipmentAddress.storeAddress);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The id lookup has no effect on the result, and every click is passed on to
        // BaseToolbarActivity.
        view.getId();
        super.onClick(view);
    }

    public Order order = null;
    public static final int DEFAULT_SHIPPING_TYPE = 0;
}
