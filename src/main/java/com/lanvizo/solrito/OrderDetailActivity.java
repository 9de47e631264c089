/*
 * Shows the order passed in the intent under "name_order". It lists the order number and date,
 * then one row per product with a struck-through original price, unit price, amount and line
 * total. An optional subtotal and shipping row follows when a payment exists, then a total row. A
 * single footer button shows a return label for status 5 or 7 when canReturn() holds, or a cancel
 * label for status 10. Tapping it either opens ReturnActivity for a result or posts an encrypted
 * cancel request answered by CancelOrderCallback. A RESULT_OK from the return screen is handed
 * straight back to this activity's caller.
 */
package com.lanvizo.solrito;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.BaseToolbarActivity;
import app.callbacks.CancelOrderCallback;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.model.Order;
import com.lanvizo.solrito.model.Product;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity  extends BaseToolbarActivity {

  public static final int defaultId = 0;
  public Button footerButton;
  /**
   * Stays null until onCreate reads the intent; onClick and startReturn dereference it, so they
   * assume onCreate has run.
   */
  public Order order = null;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_order_detail);
    super.onCreate(savedInstanceState);

    titleView.setText(R.string.detail_info);

    // There is no null check here and every line below dereferences the order, so callers must put
    // a parcelable Order under "name_order".
    order = getIntent().getParcelableExtra("name_order");

    ((TextView)findViewById(R.id.order_id)).setText(getString(R.string.order_title_value_format, getString(R.string.order_number), order.getOrderID()));
    ((TextView)findViewById(R.id.order_date)).setText(getString(R.string.order_title_value_format, getString(R.string.order_date), order.getDate()));

    footerButton = (Button)findViewById(R.id.btn_footer);
    footerButton.setOnClickListener(this);
    // Hidden first so that any status not matched below, or a status 5 or 7 order whose
    // canReturn() is false, ends up with no footer button at all.
    footerButton.setVisibility(View.GONE);

    switch (order.status) {
      case 5:
        if (order.canReturn()) {
          footerButton.setText(R.string.order_detail_footer_return);
          footerButton.setVisibility(View.VISIBLE);
        }
        break;

      case 7:
        if (order.canReturn()) {
          footerButton.setText(R.string.order_detail_footer_return);
          footerButton.setVisibility(View.VISIBLE);
        }
        break;

      case 10:
        footerButton.setText(R.string.order_detail_footer_cancel);
        footerButton.setVisibility(View.VISIBLE);
        break;
    }

    // The product section, including the subtotal and total rows, is built only when the list is
    // non-empty; otherwise the container keeps whatever the layout gives it.
    if (order.getProducts().size() != 0) {
      LinearLayout container = findViewById(R.id.product_container);
      // Drops any children the layout already holds, so only the rows built below appear.
      container.removeAllViews();
      TextView tv;
      for(Product p : order.getProducts()) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_product, null);
        ((TextView)view.findViewById(R.id.product_name)).setText(p.name);
        tv = view.findViewById(R.id.product_origin_price);
        // ORing keeps the paint flags the view already has and only adds strike-through to the
        // original price.
        tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tv.setText(getString(R.string.order_detail_origin_price, formatPrice(p.getOriginPriceText())));
        ((TextView)view.findViewById(R.id.product_single_price_value)).setText(formatPrice(p.getPriceText()));
        ((TextView)view.findViewById(R.id.product_amount_value)).setText(getString(R.string.amount_format, String.valueOf(p.amount)));
        ((TextView)view.findViewById(R.id.product_total_price_value)).setText(formatPrice(p.getTotalPriceText()));

        container.addView(view);
      }

      // sub_total
      View view;
      // The subtotal row needs a payment. Its shipping title switches between the home and shop
      // strings on isShippingHome().
      if (order.getPayment() != null) {
        view = LayoutInflater.from(this).inflate(R.layout.item_product_subtotal, null);
        ((TextView)view.findViewById(R.id.product_subtotal_value)).setText(formatPrice(order.getPayment().getProductPriceText()));
        ((TextView)view.findViewById(R.id.product_shipping_title)).setText(order.getPayment().isShippingHome() ? R.string.order_detail_shipping_home_title : R.string.order_detail_shipping_shop_title);
        ((TextView)view.findViewById(R.id.product_shipping_fee)).setText(formatPrice(order.getPayment().getFareText()));
        container.addView(view);
      }

      // total
      view = LayoutInflater.from(this).inflate(R.layout.item_product_total, null);
      ((TextView)view.findViewById(R.id.product_total_value)).setText(formatPrice(order.getPriceText()));
      // The total row is always appended last, after the product rows and the optional subtotal.
      container.addView(view);
    }
  }

  @Override
  public void onClick(View v) {
    // Only the footer button is handled here; any other clicked view goes to the base class.
    switch (v.getId()) {
      case R.id.btn_footer:
        // every status other than 10 opens the return flow
        if (order.status == 5 || order.status == 7 || order.status != 10) {
          startReturn();
          return;
        }

        // Reached only when the status is 10, so this path sends a cancel request rather than
        // starting a return.
        JSONObject request = new JSONObject();
        try {
          request.put("account", AppUtils.account);
          request.put("code", AppUtils.userName);
          request.put("orderID", order.getOrderID());
        } catch (JSONException e) {
          e.printStackTrace();
          return;
        }

        showProgress();
        String authHeader = AppUtils.getBasicAuthHeader();
        // The JSON text is passed through AppUtils.encrypt, and that result is what goes into the
        // request body labelled as UTF-8 JSON.
        String encryptedRequest = AppUtils.encrypt(request.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encryptedRequest);
        UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
        // The call runs asynchronously; its reply is delivered to CancelOrderCallback, which is
        // given this activity.
        usersApi.postCancelOrder(authHeader, body)
                .enqueue(new CancelOrderCallback(this));
        return;

      default:
        super.onClick(v);
    }
  }

  public final void startReturn() {
    Intent intent = new Intent(this, ReturnActivity.class);
    intent.putExtra("name_order", order);
    // Request code 9998 is the one onActivityResult checks to recognise the return screen's reply.
    startActivityForResult(intent, 9998);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a successful return is forwarded; its data goes unchanged to this activity's caller,
    // and OrderInfoActivity then reads "name_order" from it.
    if (requestCode == 9998 && resultCode == Activity.RESULT_OK) {
      setResult(RESULT_OK, data);
      finish();
    }
  }
}
