/*
 * Shows the payment summary for one order carried in the launching intent: order number, invoice
 * date, invoice number and price with a dollar sign. start() stores the order under "name_order",
 * onCreate reads it back, and the browse-detail button passes the same order on to
 * InvoiceDetailActivity.
 */
package com.lanvizo.okpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvizo.okpay.model.Invoice;
import com.lanvizo.okpay.model.Order;

public class InvoiceActivity extends TitleBarActivity {
    private static final String TAG = "OrderInfoActivity";
    /**
     * Set in onCreate from the intent extra and reused by onClick, so the detail screen receives
     * the same order.
     */
    private Order order = null;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.browse_detail)
            InvoiceDetailActivity.start(this, order);
        else
            super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and titleText is used only after that call
        // returns.
        setContentView(R.layout.activity_invoice);
        super.onCreate(savedInstanceState);
        titleText.setText(R.string.payment_info);

        findViewById(R.id.browse_detail).setOnClickListener(this);

        order = getIntent().getParcelableExtra("name_order");
        TextView orderId = findViewById(R.id.order_id);
        orderId.setText(getString(R.string.order_title_value_format,
                getString(R.string.order_number),
                order.getOrderID()));
        Invoice invoice = order.getInvoice();
        TextView invoiceDate = findViewById(R.id.invoice_date);
        invoiceDate.setText(invoice.getDateText());
        TextView invoiceNumber = findViewById(R.id.invoice_number);
        invoiceNumber.setText(invoice.invoice);
        TextView invoicePrice = findViewById(R.id.invoice_price);
        invoicePrice.setText(withDollarSign(invoice.getPriceText()));
    }

    public static final void start(Activity from, Order order) {
        Intent start = new Intent(from, InvoiceActivity.class);
        start.putExtra("name_order", order);
        from.startActivity(start);
    }
}
