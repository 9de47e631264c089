/*
 * Shows an order's summary (number, date, total price, and status text with its colour) and rows
 * that open the delivery, payment, invoice and product detail screens. The summary is first bound
 * from the "name_order" extra. A detail request carrying the account, code and order ID then runs
 * asynchronously, and a parsed reply replaces the stored order. When OrderDetailActivity returns a
 * changed order under request code 9999, it is rebound.
 */
package com.lanvizo.okpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.model.Order;
import com.lanvizo.okpay.utils.OkpayUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderInfoActivity extends BaseActivity {

    private static final String TAG = OrderInfoActivity.class.getSimpleName();

    /**
     * Starts as the launch extra, then is replaced by the fetched order or by the one
     * OrderDetailActivity returns.
     */
    private Order order = null;

    /**
     * Fills the summary texts and makes the product-detail row clickable; it needs a non-null
     * order.
     */
    private void bindViews() {

        TextView orderIdValue = (TextView) findViewById(R.id.order_id);
        orderIdValue.setText(getString(R.string.order_title_value_format,
                getString(R.string.order_number), this.order.getOrderID()));

        TextView orderDateValue = (TextView) findViewById(R.id.order_date);
        orderDateValue.setText(getString(R.string.order_title_value_format,
                getString(R.string.order_date), this.order.getDate()));

        TextView orderItemTitleValue = (TextView) findViewById(R.id.order_item_title);
        orderItemTitleValue.setText(getString(R.string.order_title_value_format,
                getString(R.string.order_price), withDollarSign(order.getPriceText())));

        TextView orderStatusValue = (TextView) findViewById(R.id.order_status);
        orderStatusValue.setText(order.getStatusTextResource());
        orderStatusValue.setTextColor(ContextCompat.getColor(this, order.getStatusColorResource()));

        findViewById(R.id.order_detail).setOnClickListener(this);
    }

    /**
     * Each of the delivery, payment and invoice sections is shown, and made clickable, only when
     * its part of the order is non-null, and its separator follows it. Until this runs, the
     * sections keep their layout defaults, which happens when the fetch fails.
     */
    private void updateSectionVisibility() {
        View deliveryInfoSection = findViewById(R.id.delivery_info);
        View separatorDeliveryInfo = findViewById(R.id.separator_delivery_info);
        if (order.getShipmentAddress() == null) {
            deliveryInfoSection.setVisibility(View.GONE);
            separatorDeliveryInfo.setVisibility(View.GONE);
        } else {
            deliveryInfoSection.setVisibility(View.VISIBLE);
            separatorDeliveryInfo.setVisibility(View.VISIBLE);
            deliveryInfoSection.setOnClickListener(this);
        }

        View paymentInfoSection = findViewById(R.id.payment_info);
        View separatorPaymentInfo = findViewById(R.id.separator_payment_info);
        if (order.getPayment() == null) {
            paymentInfoSection.setVisibility(View.GONE);
            separatorPaymentInfo.setVisibility(View.GONE);
        } else {
            paymentInfoSection.setVisibility(View.VISIBLE);
            separatorPaymentInfo.setVisibility(View.VISIBLE);
            paymentInfoSection.setOnClickListener(this);
        }

        View invoiceInfoSection = findViewById(R.id.invoice_info);
        View separatorInvoiceInfo = findViewById(R.id.separator_invoice_info);
        if (order.getInvoice() == null) {
            invoiceInfoSection.setVisibility(View.GONE);
            separatorInvoiceInfo.setVisibility(View.GONE);
        } else {
            invoiceInfoSection.setVisibility(View.VISIBLE);
            separatorInvoiceInfo.setVisibility(View.VISIBLE);
            invoiceInfoSection.setOnClickListener(this);
        }

        View outOfStockSection = findViewById(R.id.out_of_stock);

        // The out-of-stock notice appears only for status 10, the same status OrderDetailActivity
        // offers to cancel.
        if (order.status == 10) {
            outOfStockSection.setVisibility(View.VISIBLE);
        } else {
            outOfStockSection.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_info);
        super.onCreate(savedInstanceState);

        this.titleText.setText(R.string.order_detail);

        this.order = (Order) getIntent().getParcelableExtra("name_order");

        // Without an order, no request is made and nothing is bound.
        if (this.order != null) {
            JSONObject postData = new JSONObject();
            try {
                postData.put("account", OkpayUtils.mAccount);
                postData.put("code", OkpayUtils.mCode);
                postData.put("orderID", order.getOrderID());
            } catch (JSONException e) {
                e.printStackTrace();
                // If the request body can't be built, the screen shows the extra's data and skips
                // the fetch.
                this.bindViews();
                return;
            }

            this.showProgressDialog();
            String session = OkpayUtils.getAuthHeader();

            String msgTrans = OkpayUtils.encodeParameters(postData.toString());

            UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
            // Unlike the cancel call, the encoded string is passed directly as a parameter rather
            // than wrapped in a request body.
            Call<BasicModel> call = usersApi.getOrderDetail(session, msgTrans);
            call.enqueue(new Callback<BasicModel>() {
                @Override
                public void onFailure(Call<BasicModel> call, Throwable t) {
                    dismissProgressDialog();
                    // The summary already bound from the extra stays on screen under the error
                    // alert.
                    OkpayUtils.showNetworkErrorAlert(OrderInfoActivity.this);
                }

                @Override
                public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                    dismissProgressDialog();
                    BasicModel outData = response.body();
                    if (response.code() == 200) {
                        // Only a String payload is decoded and parsed; any other type, or a null,
                        // leaves the order and the sections unchanged.
                        if (outData.items != null && outData.items instanceof String) {
                            String dataStr = OkpayUtils.decodeApiresult((String) outData.items);
                            try {
                                JSONObject dataJson = new JSONObject(dataStr);
                                Order orderNew = new Order(dataJson);
                                // Only section visibility is refreshed here; the summary texts
                                // stay as bound from the extra.
                                order = orderNew;
                                updateSectionVisibility();
                            } catch (JSONException e) {
                                // A payload that fails to parse leaves the current order and
                                // sections as they were.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        OkpayUtils.showApiResponseErrorToast(OrderInfoActivity.this, response);
                    }
                }
            });
        }

        // Runs right after the request is queued, so the extra's data is shown while the fetch is
        // still in progress.
        if (this.order != null) {
            this.bindViews();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the 9999 used by OrderDetailActivity.launch; the returned order replaces the
        // stored one, and both the summary and the sections are redrawn.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            this.order = (Order) data.getParcelableExtra("name_order");
            this.bindViews();
            updateSectionVisibility();
        }
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();

        if (clickId == R.id.delivery_info) {
            DeliveryActivity.start(this, this.order);
        } else if (clickId == R.id.payment_info) {
            PaymentActivity.launch(this, this.order);
        } else if (clickId == R.id.invoice_info) {
            InvoiceActivity.start(this, this.order);
        } else if (clickId == R.id.order_detail) {
            OrderDetailActivity.launch(this, this.order);
        } else {
            super.onClick(v);
        }
    }

    public static final void launch(Activity activity, Order order) {
        Intent intent = new Intent(activity, OrderInfoActivity.class);
        intent.putExtra("name_order", order);
        // Opened without a result, so this screen reports nothing back to its caller.
        activity.startActivity(intent);
    }

}
