/*
 * Shows a summary of the order passed under "name_order" and links to the delivery, payment,
 * invoice and item detail screens. onCreate binds the summary from the intent straight away. When
 * an order is present, it also sends an encrypted detail request handled by OrderInfoCallback.
 * updateSectionVisibility shows each section row and its separator only when the order holds that
 * data, and wires its click only then. When OrderDetailActivity returns RESULT_OK, the order is
 * replaced by the one in its result and both the summary and the sections are redrawn.
 */
package com.lanvizo.solrito;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.BaseToolbarActivity;
import app.callbacks.OrderInfoCallback;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.model.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends BaseToolbarActivity {

  public static final int defaultId = 0;
  public Order order = null;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_order_info);
    super.onCreate(savedInstanceState);

    titleView.setText(R.string.order_detail);

    order = getIntent().getParcelableExtra("name_order");
    // The detail request is sent only when the intent carried an order.
    if (order != null) {
      JSONObject request = new JSONObject();
      try {
        request.put("account", AppUtils.account);
        request.put("code", AppUtils.userName);
        request.put("orderID", order.getOrderID());
      } catch (JSONException e) {
        e.printStackTrace();
        // If building the JSON fails, the summary is bound from the intent copy with no request
        // sent. Returning early keeps bindOrder from running a second time below.
        bindOrder();
        return;
      }

      showProgress();
      String authHeader = AppUtils.getBasicAuthHeader();
      String encryptedRequest = AppUtils.encrypt(request.toString());
      UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
      usersApi.getOrderDetail(authHeader, encryptedRequest)
              .enqueue(new OrderInfoCallback(this));
    }

    // Binding from the intent copy right away keeps the screen filled while the detail request is
    // in flight.
    bindOrder();
  }

  /**
   * Fills the header lines and the status text, colouring the status with the order's own colour
   * resource. It then makes the item detail row clickable, which is the only way into
   * OrderDetailActivity.
   */
  public final void bindOrder() {
    ((TextView)findViewById(R.id.order_id)).setText(getString(R.string.order_title_value_format, getString(R.string.order_number), order.getOrderID()));
    ((TextView)findViewById(R.id.order_date)).setText(getString(R.string.order_title_value_format, getString(R.string.order_date), order.getDate()));
    ((TextView)findViewById(R.id.order_item_title)).setText(getString(R.string.order_title_value_format, getString(R.string.order_price), formatPrice(order.getPriceText())));

    TextView statusView = (TextView)findViewById(R.id.order_status);
    statusView.setText(order.getStatusTextResource());
    statusView.setTextColor(ContextCompat.getColor(this, order.getStatusColorResource()));

    findViewById(R.id.order_detail).setOnClickListener(this);
  }

  /**
   * onActivityResult calls this after the order is replaced, so the sections follow the refreshed
   * data.
   */
  public final void updateSectionVisibility() {
    View shippingInfoView = findViewById(R.id.delivery_info);
    View shippingSeparator = findViewById(R.id.separator_delivery_info);
    // The row and its separator are hidden together so no divider is left dangling. The click
    // listener is set only when the row is visible, so DeliveryActivity opens only for orders with
    // an address.
    if (order.getShipmentAddress() == null) {
      shippingInfoView.setVisibility(View.GONE);
      shippingSeparator.setVisibility(View.GONE);
    } else {
      shippingInfoView.setVisibility(View.VISIBLE);
      shippingSeparator.setVisibility(View.VISIBLE);
      shippingInfoView.setOnClickListener(this);
    }

    View paymentInfoView = findViewById(R.id.payment_info);
    View paymentSeparator = findViewById(R.id.separator_payment_info);
    // Gating the payment row on a non-null payment means PaymentActivity is reached only with a
    // payment to read.
    if (order.getPayment() == null) {
      paymentInfoView.setVisibility(View.GONE);
      paymentSeparator.setVisibility(View.GONE);
    } else {
      paymentInfoView.setVisibility(View.VISIBLE);
      paymentSeparator.setVisibility(View.VISIBLE);
      paymentInfoView.setOnClickListener(this);
    }

    View invoiceView = findViewById(R.id.invoice_info);
    View invoiceSeparator = findViewById(R.id.separator_invoice_info);
    if (order.getInvoice() == null) {
      invoiceView.setVisibility(View.GONE);
      invoiceSeparator.setVisibility(View.GONE);
    } else {
      invoiceView.setVisibility(View.VISIBLE);
      invoiceSeparator.setVisibility(View.VISIBLE);
      invoiceView.setOnClickListener(this);
    }
    // The out_of_stock notice is visible only for status 10 and is hidden for every other status.
    if(order.status == 10){
      findViewById(R.id.out_of_stock).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.out_of_stock).setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    Intent intent;

    switch (v.getId()) {
      case R.id.delivery_info:
        startActivity(new Intent(this, DeliveryActivity.class).putExtra("name_order", order));
        return;

      case R.id.payment_info:
        intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("name_order", order);

        startActivity(intent);
        return;

      case R.id.invoice_info:
        startActivity(new Intent(this, InvoiceActivity.class).putExtra("name_order", order));
        return;

      case R.id.order_detail:
        intent = new Intent(this, OrderDetailActivity.class).putExtra("name_order", order);
        // Request code 9999 is matched in onActivityResult so the order can be refreshed when the
        // detail screen reports success.
        startActivityForResult(intent, 9999);
        return;

      default:
        super.onClick(v);
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
      // For RESULT_OK, data is expected to carry "name_order"; OrderDetailActivity forwards
      // exactly the data it received from the return screen.
      order = data.getParcelableExtra("name_order");

      bindOrder();
      updateSectionVisibility();
    }
  }
}
