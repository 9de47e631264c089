package com.lanvizo.solrito;

import static com.lanvizo.solrito.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.OrderListFragment;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.model.Order;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

/**
 * The tall screen lets each RecyclerView lay out all its rows, because
 * findViewHolderForAdapterPosition only finds rows that are laid out; the second list card and the
 * return form's last item both depend on this.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class OrdersTest {
    private Backend backend;
    private final JSONArray orders = new JSONArray();

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        backend.addMember("0912345678", "abc123").data.put("orders", orders);
        AppUtils.setPreference(org.robolectric.RuntimeEnvironment.getApplication(), "account", "0912345678");
        AppUtils.account = "0912345678";
        AppUtils.userName = backend.issueCode();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JSONObject order(String id, int status, int payMethod) throws Exception {
        JSONObject order = new JSONObject().put("orderID", id).put("date", "2024-05-01").put("status", status)
                .put("price", 560).put("canReturn", true)
                .put("products", new JSONArray().put(new JSONObject().put("name", "保溫杯").put("amount", 2).put("price", 250)))
                .put("payment", new JSONObject().put("payMethod", payMethod).put("productPrice", 500).put("fare", 60).put("point", 30).put("shipping", 1))
                .put("shipment", new JSONObject().put("shipping", 1).put("recvName", "王小明").put("recvMobile", "0912000111").put("recvAddress", "臺北市信義區松高路1號"))
                .put("invoice", new JSONObject().put("invoice", "AB12345678").put("date", "2024-05-02").put("price", 560).put("invoiceLink", backend.url() + "inv/" + id));
        orders.put(order);
        return order;
    }

    /**
     * Takes the next activity that the given one started, checks its class, and builds that
     * activity through setup with the same intent; throws if nothing was started.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the alert on screen, or null. */
    static String alert() {
        // Only the latest dialog counts, and only if it is an androidx AlertDialog that is still
        // showing, so a progress dialog or a dismissed alert gives null.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /**
     * Presses the positive button of the latest dialog, which must be an androidx AlertDialog. It
     * then idles the main looper so the work queued by the click runs before the test goes on.
     */
    static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private boolean asked(String route) {
        // The check is a prefix match, so a route such as GET api/ec/orderList/ matches whatever
        // the logged path carries after it.
        return backend.log.stream().anyMatch(line -> line.startsWith(route));
    }

    /** The order's info screen as the list card opens it, after its detail fetch. */
    private OrderInfoActivity info(JSONObject json) {
        Intent intent = new Intent().putExtra("name_order", new Order(json));
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
        // The fetch counts as done once the detail row has a click listener and the delivery row
        // is visible. A click on order_detail before then would reach no listener.
        waitFor("the order detail", () -> info.findViewById(R.id.order_detail).hasOnClickListeners()
                && info.findViewById(R.id.delivery_info).getVisibility() == View.VISIBLE);
        return info;
    }

    /**
     * The info screen starts the detail screen for a result, so the intent is taken from the
     * started-for-result record.
     */
    private Activity detailFrom(OrderInfoActivity info) {
        info.findViewById(R.id.order_detail).performClick();
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsOrdersAndACardOpensItsDeliveryPaymentAndInvoice() throws Exception {
        order("A001", 5, 1);
        // The second order differs in status, pay method and invoice number, so the card at
        // position 1 can be told apart from the first.
        order("A002", 10, 2).getJSONObject("invoice").put("invoice", "CD87654321");
        Intent cell = TestSupport.memberCenterCell(8);
        assertEquals(OrderActivity.class.getName(), cell.getComponent().getClassName());
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, cell).setup().get();
        OrderListFragment fragment = (OrderListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        waitFor("the order list", () -> fragment.recyclerView.getChildCount() == 2);
        assertTrue(asked("GET api/ec/orderList/"));

        fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        OrderInfoActivity info = next(activity, OrderInfoActivity.class);
        // A status 10 order shows the out-of-stock marker, and that marker becoming visible is
        // what shows the detail fetch has finished.
        waitFor("the detail fetch", () -> info.findViewById(R.id.out_of_stock).getVisibility() == View.VISIBLE);
        assertEquals("訂單編號：A002", text(info, R.id.order_id));
        assertEquals("缺貨中", text(info, R.id.order_status));

        info.findViewById(R.id.delivery_info).performClick();
        Activity delivery = next(info, DeliveryActivity.class);
        assertEquals("王小明", text(delivery, R.id.shipping_recv));
        assertEquals("臺北市信義區松高路1號", text(delivery, R.id.shipping_recv_address));
        info.findViewById(R.id.payment_info).performClick();
        Activity payment = next(info, PaymentActivity.class);
        // Pay method 2 is shown by name, and the points come from the payment part's point field
        // of 30.
        assertEquals("歐付寶", text(payment, R.id.payment_method_value));
        assertEquals("30 點", text(payment, R.id.payment_ok_point_value));
        info.findViewById(R.id.invoice_info).performClick();
        Activity invoice = next(info, InvoiceActivity.class);
        assertEquals("CD87654321", text(invoice, R.id.invoice_number));
        invoice.findViewById(R.id.browse_detail).performClick();
        Activity page = next(invoice, InvoiceDetailActivity.class);
        assertEquals(backend.url() + "inv/A002",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void anEmptyListShowsTheEmptyText() {
        // No order() call here, so the member's orders array stays empty.
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        waitFor("the order list", () -> asked("GET api/ec/orderList/")
                && activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("目前尚未有訂單", text(activity, R.id.empty_view));
    }

    @Test
    public void aStatus10OrderIsCancelled() throws Exception {
        JSONObject json = order("A010", 10, 1);
        OrderInfoActivity info = info(json);
        Activity detail = detailFrom(info);
        // For a status 10 order, the detail footer offers cancelling.
        assertEquals("取消訂單", text(detail, R.id.btn_footer));

        detail.findViewById(R.id.btn_footer).performClick();
        waitFor("the cancel", () -> json.optInt("status") == 11 && "訂單已取消".equals(alert()));
        confirmDialog();
        assertTrue(detail.isFinishing());
        // The two activities were built separately, so the detail's result intent is passed to the
        // info screen by hand. The info screen then shows the cancelled state and hides the
        // out-of-stock marker.
        info.onActivityResult(9999, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals("已取消", text(info, R.id.order_status));
        assertEquals(View.GONE, info.findViewById(R.id.out_of_stock).getVisibility());
    }

    /**
     * Opens an order's return form by going through its info and detail screens; the footer has to
     * offer a return, as it does for the statuses 5 and 7 used below. It waits until the county
     * and area lists have loaded, shown by a selected area and an email input, before returning
     * the form.
     */
    private ReturnActivity returnForm(JSONObject json) {
        Activity detail = detailFrom(info(json));
        assertEquals("申請退貨", text(detail, R.id.btn_footer));
        detail.findViewById(R.id.btn_footer).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        ReturnActivity form = Robolectric.buildActivity(ReturnActivity.class, intent).setup().get();
        waitFor("the county and area lists", () -> form.selectedArea != null && form.emailInput != null);
        return form;
    }

    /**
     * The submit button sits in the list's last item, which only has a view holder because the
     * tall screen config lays out the whole form.
     */
    private static void submit(ReturnActivity form) {
        RecyclerView list = form.recyclerView;
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.button).performClick();
    }

    @Test
    public void aReturnFormRefusesAnEmptyReceiverAndSendsAFilledOne() throws Exception {
        JSONObject json = order("A005", 5, 1);
        ReturnActivity form = returnForm(json);
        submit(form);
        assertEquals("請輸入取件人姓名", alert());
        confirmDialog();
        assertFalse(asked("POST api/ec/applyOrderReturn"));

        form.receiverInput.setText("陳大文");
        form.addressInput.setText("市府路45號");
        form.phoneInput.setText("0922333444");
        form.emailInput.setText("a@b.example");
        submit(form);
        waitFor("the success alert", () -> "退貨申請已送出".equals(alert()));
        assertEquals(8, json.optInt("status"));
        JSONObject sent = json.getJSONObject("return");
        assertEquals("陳大文", sent.getString("name"));
        // The sent address is the selected county and area placed before the typed street, and the
        // zip comes from the selected area.
        assertEquals("臺北市中正區市府路45號", sent.getString("address"));
        assertEquals("100", sent.getString("zip"));
        confirmDialog();
        // The form's result holds the updated order under name_order, the same extra the info
        // screen is started with.
        assertEquals(8, ((Order) shadowOf(form).getResultIntent().getParcelableExtra("name_order")).status);
    }

    @Test
    public void aBankTransferReturnAsksForTheBankFields() throws Exception {
        // Pay method 3 adds the bank fields to the form, so the fifth section of the adapter holds
        // five items.
        JSONObject json = order("A007", 7, 3);
        ReturnActivity form = returnForm(json);
        assertEquals(5, form.adapter.getItemCount(4));
        form.receiverInput.setText("陳大文");
        form.addressInput.setText("市府路45號");
        form.phoneInput.setText("0922333444");
        form.emailInput.setText("a@b.example");
        submit(form);
        // With the receiver part filled in, validation moves on to the bank name.
        assertEquals("請輸入銀行名稱", alert());
        confirmDialog();

        form.bankInput.setText("臺灣銀行");
        form.accountNameInput.setText("陳大文");
        form.accountNumberInput.setText("123456789012");
        submit(form);
        waitFor("the success alert", () -> "退貨申請已送出".equals(alert()));
        assertEquals(8, json.optInt("status"));
        assertEquals("123456789012", json.getJSONObject("return").getString("bankAccountNo"));
    }

    @Test
    public void anOrderWithoutAPaymentShowsItsProductsAndTotal() throws Exception {
        JSONObject json = order("A020", 1, 1);
        json.remove("payment");
        // Built directly from the Order, with no info screen and no request, so only the parsed
        // JSON, without its payment part, feeds this screen.
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("name_order", new Order(json))).setup().get();
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.product_container)).getChildCount());
    }
}
