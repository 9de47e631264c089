/*
 * Shows a read-only payment breakdown for the order passed as "name_order": the order header, the
 * total, the points used, the cash part, the shipping fee and the payment method. Every click is
 * passed to the base class. OrderInfoActivity opens this screen only from its payment section,
 * which is clickable only when the order has a payment.
 */
package com.lanvizo.okpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvizo.okpay.model.Order;
import com.lanvizo.okpay.model.Payment;

public class PaymentActivity extends BaseActivity {

    private static final String TAG = OrderInfoActivity.class.getSimpleName();

    private Order order = null;

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        // No view on this screen has its own click handling, so every click is left to the base
        // class.
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_payment);
        super.onCreate(savedInstanceState);

        this.titleText.setText(R.string.payment_info);
        this.order = (Order) getIntent().getParcelableExtra("name_order");

        TextView orderIdValue = (TextView) findViewById(R.id.order_id);
        orderIdValue.setText(getString(R.string.order_title_value_format, getString(R.string.order_number), this.order.getOrderID()));

        TextView orderDateValue = (TextView) findViewById(R.id.order_date);
        orderDateValue.setText(getString(R.string.order_title_value_format, getString(R.string.order_date), this.order.getDate()));

        TextView orderItemTitleValue = (TextView) findViewById(R.id.order_item_title);
        orderItemTitleValue.setText(getString(R.string.order_title_value_format, getString(R.string.order_price), withDollarSign(this.order.getPriceText())));

        TextView totalTitleValue = (TextView) findViewById(R.id.payment_total_title);
        // The value is empty, so the shared title/value format renders only the label; the same
        // holds for the two titles below.
        totalTitleValue.setText(getString(R.string.order_title_value_format, getString(R.string.price_total), ""));

        TextView detailTitleValue = (TextView) findViewById(R.id.payment_detail_title);
        detailTitleValue.setText(getString(R.string.order_title_value_format, getString(R.string.payment_detail), ""));

        TextView methodTitleValue = (TextView) findViewById(R.id.payment_method_title);
        methodTitleValue.setText(getString(R.string.order_title_value_format, getString(R.string.payment_method), ""));

        // Not null-checked; every field below reads from it.
        Payment payment = this.order.getPayment();

        TextView totalValue = (TextView) findViewById(R.id.payment_total_value);
        totalValue.setText(withDollarSign(this.order.getPriceText()));

        TextView pointValue = (TextView) findViewById(R.id.payment_ok_point_value);
        // The only value formatted with a Context, since getPointText takes this activity.
        pointValue.setText(payment.getPointText(this));

        TextView cashValue = (TextView) findViewById(R.id.payment_cash_value);
        // The cash row shows the product price, the same figure OrderDetailActivity shows as the
        // subtotal.
        cashValue.setText(withDollarSign(payment.getProductPriceText()));

        TextView shippingFeeValue = (TextView) findViewById(R.id.shipping_fee_value);
        shippingFeeValue.setText(withDollarSign(payment.getFareText()));

        TextView methodValue = (TextView) findViewById(R.id.payment_method_value);
        methodValue.setText(payment.getPayMethodTextResource());


    }

    /**
     * Opened without a result, so nothing comes back to the caller.
     */
    public static final void launch(Activity activity, Order order) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("name_order", order);
        activity.startActivity(intent);
    }
}
