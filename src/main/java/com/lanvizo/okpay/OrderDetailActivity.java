/*
 * Shows one order's number, date, product lines, subtotal, shipping fee and total, plus a footer
 * action that depends on the order status: return for status 5 or 7 when the order allows it, and
 * cancel for status 10. The order arrives as the "name_order" parcelable extra, and launch opens
 * the screen for a result with request code 9999. Cancelling builds a JSON body from the account,
 * code and order ID, encodes it and posts it asynchronously. On HTTP 200 the local copy becomes
 * status 11 and is sent back to the caller with RESULT_OK. A RESULT_OK arriving for request code
 * 9998 is passed straight back to the caller.
 */
package com.lanvizo.okpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.model.Order;
import com.lanvizo.okpay.model.Product;
import com.lanvizo.okpay.utils.OkpayUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivity extends BaseActivity {

    private static final String TAG = OrderDetailActivity.class.getSimpleName();
    private Button footerButton;
    /**
     * Read from the intent in onCreate; every later method dereferences it without a null check.
     */
    private Order order = null;

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == R.id.btn_footer) {
            // onCreate shows the button only for statuses 5, 7 and 10, but any other status that
            // reaches here also falls through to openReturn.
            int status = order.status;
            if (status == 5) {
                this.openReturn();
            } else if (status == 7) {
                this.openReturn();
            } else if (status == 10) {

                // If building the body fails, nothing is sent and no progress dialog is shown.
                JSONObject postData = new JSONObject();
                try {
                    postData.put("account", OkpayUtils.mAccount);
                    postData.put("code", OkpayUtils.mCode);
                    postData.put("orderID", order.getOrderID());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // The dialog is dismissed in both callbacks, so every outcome of the call closes
                // it.
                this.showProgressDialog();
                String session = OkpayUtils.getAuthHeader();

                // The whole JSON text is encoded first, and the encoded string is sent as the
                // request body with a JSON media type.
                String msgTrans = OkpayUtils.encodeParameters(postData.toString());

                RequestBody data = RequestBody.create(MediaType.get("application/json; charset=utf-8"), msgTrans);

                UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
                Call<BasicModel> call = usersApi.postCancelOrder(session, data);
                call.enqueue(new Callback<BasicModel>() {
                    @Override
                    public void onFailure(Call<BasicModel> call, Throwable t) {
                        // A network failure only closes the dialog; the button stays visible, so
                        // the user can tap cancel again.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                        dismissProgressDialog();

                        // Success is judged by the HTTP code alone; the response body is not read.
                        if (response.code() == 200) {
                            OkpayUtils.showAlert(OrderDetailActivity.this, null,
                                    getString(R.string.order_detail_cancel_order_success),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Runs only after the user dismisses the success
                                            // alert. The status is changed locally rather than
                                            // refetched, and the order goes back under
                                            // "name_order", which OrderInfoActivity reads for
                                            // request code 9999.
                                            footerButton.setVisibility(View.GONE);
                                            order.status = 11; // 目前狀態更改為已取消 -> 11
                                            Intent intent = new Intent();
                                            intent.putExtra("name_order", order);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                        } else {
                            // Shows the HTTP reason phrase; the empty listener just closes the
                            // alert and the screen stays open.
                            OkpayUtils.showAlert(OrderDetailActivity.this, null,
                                    response.message(),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                        }

                    }
                });
            } else {
                this.openReturn();
            }
        } else {
            super.onClick(v);
        }
    }

    private void openReturn() {
        ReturnActivity.start(this, this.order);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result is ignored. The return screen's data is forwarded
        // unchanged, so the caller gets whatever that screen put in its result.
        if (requestCode == 9998 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_detail);
        super.onCreate(savedInstanceState);

        this.titleText.setText(R.string.detail_info);
        // Must be present; the header texts and the switch below use it right away.
        this.order = (Order) getIntent().getParcelableExtra("name_order");

        TextView orderIdValue = (TextView) findViewById(R.id.order_id);
        orderIdValue.setText(getString(R.string.order_title_value_format,
                getString(R.string.order_number), this.order.getOrderID()));

        TextView orderDateValue = (TextView) findViewById(R.id.order_date);
        orderDateValue.setText(getString(R.string.order_title_value_format,
                getString(R.string.order_date), this.order.getDate()));

        this.footerButton = (Button) findViewById(R.id.btn_footer);
        this.footerButton.setOnClickListener(this);
        // Hidden by default, so statuses outside the cases below never show an action.
        this.footerButton.setVisibility(View.GONE);
        switch (this.order.status) {
            case 5:
            case 7:
                // For statuses 5 and 7 the button appears only when canReturn() is true; otherwise
                // no footer action is offered.
                if (this.order.canReturn()) {
                    this.footerButton.setText(R.string.order_detail_footer_return);
                    this.footerButton.setVisibility(View.VISIBLE);
                }
                break;
            case 10:
                this.footerButton.setText(R.string.order_detail_footer_cancel);
                this.footerButton.setVisibility(View.VISIBLE);
                break;
        }

        // With no products, the container keeps its layout content and no subtotal or total rows
        // are added either.
        if (this.order.getProducts().size() != 0) {

            LinearLayout productContainer = (LinearLayout) findViewById(R.id.product_container);
            // Cleared first, so the product rows, subtotal row and total row are the only
            // children, in the order they are added.
            productContainer.removeAllViews();

            for (Product product : this.order.getProducts()) {
                View productView = LayoutInflater.from(this).inflate(R.layout.item_product, null);

                TextView productNameValue = (TextView) productView.findViewById(R.id.product_name);
                productNameValue.setText(product.name);

                TextView productOriginPriceValue = (TextView) productView.findViewById(R.id.product_origin_price);
                // ORs in the strike-through flag so the paint flags already set on the view are
                // kept.
                productOriginPriceValue.setPaintFlags(productOriginPriceValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                productOriginPriceValue.setText(getString(R.string.order_detail_origin_price, withDollarSign(product.getOriginPriceText())));

                TextView productPriceValue = (TextView) productView.findViewById(R.id.product_single_price_value);
                productPriceValue.setText(withDollarSign(product.getPriceText()));

                TextView productAmountValue = (TextView) productView.findViewById(R.id.product_amount_value);
                productAmountValue.setText(formatAmount(product.amount));

                TextView productTotalPriceValue = (TextView) productView.findViewById(R.id.product_total_price_value);
                productTotalPriceValue.setText(withDollarSign(product.getTotalPriceText()));

                productContainer.addView(productView);
            }

            // Added after every product row, and the total row comes last, which fixes their order
            // on screen.
            View productSubtotalView = LayoutInflater.from(this).inflate(R.layout.item_product_subtotal, null);

            TextView productSubtotalValue = (TextView) productSubtotalView.findViewById(R.id.product_subtotal_value);
            productSubtotalValue.setText(withDollarSign(this.order.getPayment().getProductPriceText()));

            TextView productShippingTitle = (TextView) productSubtotalView.findViewById(R.id.product_shipping_title);
            // Picks the home-delivery or shop-pickup title from isShippingHome; the fee below is
            // shown the same way in both cases.
            productShippingTitle.setText(this.order.getPayment().isShippingHome() ? R.string.order_detail_shipping_home_title : R.string.order_detail_shipping_shop_title);

            TextView productShippingValue = (TextView) productSubtotalView.findViewById(R.id.product_shipping_fee);
            productShippingValue.setText(withDollarSign(this.order.getPayment().getFareText()));

            productContainer.addView(productSubtotalView);

            View productTotalView = LayoutInflater.from(this).inflate(R.layout.item_product_total, null);

            TextView productTotalValue = (TextView) productTotalView.findViewById(R.id.product_total_value);
            productTotalValue.setText(withDollarSign(this.order.getPriceText()));

            productContainer.addView(productTotalView);
        }
    }

    /**
     * Request code 9999 is the one OrderInfoActivity.onActivityResult checks for a changed order.
     */
    public static final void launch(Activity activity, Order order) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("name_order", order);
        activity.startActivityForResult(intent, 9999);
    }
}
