/*
 * Shows the invoice of an order passed in the name_order extra: the order number, date, invoice
 * number and price. Tapping browse_detail opens InvoiceDetailActivity with the same order.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvizo.solrito.model.Invoice;
import com.lanvizo.solrito.model.Order;

import app.callbacks.BaseToolbarActivity;

public class InvoiceActivity extends BaseToolbarActivity {

    public Order order = null;
    public static final int defaultFlag = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invoice);

        super.onCreate(savedInstanceState);

        titleView.setText(R.string.payment_info);
        findViewById(R.id.browse_detail).setOnClickListener(this);

        Intent intent = getIntent();
        // The order arrives as a Parcelable under name_order. Its number is shown through
        // order_title_value_format, with the order_number label as the first argument.
        order = (Order) intent.getParcelableExtra("name_order");

        ((TextView) findViewById(R.id.order_id)).setText(getString(R.string.order_title_value_format, getString(R.string.order_number), order.getOrderID()));

        // The invoice's price text is passed through the inherited formatPrice before it is
        // displayed.
        Invoice invoice = order.getInvoice();
        ((TextView) findViewById(R.id.invoice_date)).setText(invoice.getDateText());
        ((TextView) findViewById(R.id.invoice_number)).setText(invoice.invoice);
        ((TextView) findViewById(R.id.invoice_price)).setText(formatPrice(invoice.getPriceText()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.browse_detail) {
            startActivity(new Intent(this, InvoiceDetailActivity.class).putExtra("name_order", order));
        } else {
            // Only clicks other than browse_detail reach the base handler.
            super.onClick(v);
        }
    }
}
