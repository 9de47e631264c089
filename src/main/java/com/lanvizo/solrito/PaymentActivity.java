/*
 * Shows the payment details of the order passed under "name_order". The header holds its number,
 * date and price, followed by three section titles. Under them come the total, points, product
 * cash, shipping fee and payment method taken from the order's Payment. It only reads the intent,
 * sends no requests, and passes every click to the base class.
 */
package com.lanvizo.solrito;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.callbacks.BaseToolbarActivity;

import com.lanvizo.solrito.model.Order;
import com.lanvizo.solrito.model.Payment;

public class PaymentActivity extends BaseToolbarActivity {

  public static final int defaultId = 0;
  public Order order = null;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_payment);
    super.onCreate(savedInstanceState);

    titleView.setText(R.string.payment_info);

    order = getIntent().getParcelableExtra("name_order");

    ((TextView)findViewById(R.id.order_id)).setText(getString(R.string.order_title_value_format, getString(R.string.order_number), order.getOrderID()));
    ((TextView)findViewById(R.id.order_date)).setText(getString(R.string.order_title_value_format, getString(R.string.order_date), order.getDate()));

    ((TextView)findViewById(R.id.order_item_title)).setText(getString(R.string.order_title_value_format, getString(R.string.order_price), formatPrice(order.getPriceText())));

    ((TextView)findViewById(R.id.payment_total_title)).setText(getString(R.string.order_title_value_format, getString(R.string.price_total), ""));
    ((TextView)findViewById(R.id.payment_detail_title)).setText(getString(R.string.order_title_value_format, getString(R.string.payment_detail), ""));
    ((TextView)findViewById(R.id.payment_method_title)).setText(getString(R.string.order_title_value_format, getString(R.string.payment_method), ""));

    // The payment is used without a null check. OrderInfoActivity makes its payment row clickable
    // only when getPayment() is non-null.
    Payment payment = order.getPayment();

    ((TextView)findViewById(R.id.payment_total_value)).setText(formatPrice(order.getPriceText()));
    ((TextView)findViewById(R.id.payment_ok_point_value)).setText(payment.getPointText(this));
    ((TextView)findViewById(R.id.payment_cash_value)).setText(formatPrice(payment.getProductPriceText()));
    ((TextView)findViewById(R.id.shipping_fee_value)).setText(formatPrice(payment.getFareText()));
    ((TextView)findViewById(R.id.payment_method_value)).setText(payment.getPayMethodTextResource());
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // There is no case of its own, so every click falls through to the base class handler.
    switch (id) {
      default:
        super.onClick(v);
    }
  }
}
