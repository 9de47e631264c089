package app.lottery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.ActiveContentActivity;
import com.lanvizo.solrito.ActiveObtainContentActivity;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.ActiveApi;
import com.lanvizo.solrito.api.model.ActiveObtainItem;
import com.lanvizo.solrito.api.model.LotteryInvoiceItem;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is an Adapter for a RecyclerView in ActiveContentActivity.
 * It's responsible for displaying the user's lottery invoices.
 */
public final class LotteryInvoiceAdapter extends RecyclerView.Adapter {

    /**
     * ViewHolder for invoice items in the RecyclerView.
     */
    public static final class InvoiceViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView invoiceNumber, payTime, payStore, payPrice;
        public Button prizeButton;
        public ImageView prizeIcon;
        public RelativeLayout rowLayout;

        /**
         * Constructor for InvoiceViewHolder.
         * Binds views from the layout to corresponding fields.
         * @param rootView The root view of ViewHolder (the whole item layout).
         */
        public InvoiceViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            invoiceNumber = rootView.findViewById(R.id.tv_invoice_number);
            payTime = rootView.findViewById(R.id.tv_cost_datetime);
            payStore = rootView.findViewById(R.id.tv_cost_store);
            payPrice = rootView.findViewById(R.id.tv_cost_price);
            prizeButton = rootView.findViewById(R.id.btn_lottery);
            prizeIcon = rootView.findViewById(R.id.iv_lottery);
            rowLayout = rootView.findViewById(R.id.rl_lottery_list_view);
        }
    }

    /**
     * Class for handling click events on the items in this RecyclerView.
     */
    public final class ObtainLotteryClickListener implements View.OnClickListener {

        public LotteryInvoiceItem invoice;

        /**
         * Constructor for ObtainLotteryClickListener.
         * @param invoice Reference to respective invoice data on which the click event is triggered.
         */
        public ObtainLotteryClickListener(LotteryInvoiceItem invoice) {
            this.invoice = invoice;
        }

        /**
         * Called when an item is clicked. Makes the API call to obtain the lottery data of the invoice.
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The request fields are code, account and giftID, taken from AppUtils and the
                // clicked invoice.
                jsonObject.put("code", AppUtils.userName);
                jsonObject.put("account", AppUtils.account);
                jsonObject.put("giftID", invoice.GiftID);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The whole JSON text is encrypted, and the ciphertext is sent as the body under a
            // JSON media type.
            String encryptedString = AppUtils.encrypt(jsonObject.toString());
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    encryptedString);

            // The reply goes to ObtainCallback, which posts its result back to this adapter's
            // handler.
            APIClient.getInstance()
                    .create(ActiveApi.class)
                    .getObtainData(AppUtils.getBasicAuthHeader(), requestBody)
                    .enqueue(new ObtainCallback(LotteryInvoiceAdapter.this));
        }
    }


    /**
     * Handles the results posted by {@link ObtainCallback}: message 0 opens the obtained item,
     * message 1 shows a toast that no data was found.
     */

    public final Handler handler = new Handler(new Handler.Callback() {
        // Handler(Callback) binds to the Looper of the thread that builds this adapter. The
        // adapter must therefore be created on a thread with a Looper, and the messages are
        // handled on that thread.
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Message 0 opens the obtained item and message 1 shows a toast. Any other value is
            // ignored.
            switch (msg.what) {
                case 0: {
                    ActiveObtainItem item = (ActiveObtainItem) msg.obj;
                    Intent intent = new Intent(context, ActiveObtainContentActivity.class);
                    intent.putExtra("ActiveObtainItem", item);
                    context.startActivity(intent);
                }

                break;

                case 1: {
                    Toast.makeText(context, "查無此筆資訊.", Toast.LENGTH_SHORT).show();
                }

                break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    // Instance Members
    public final String className = LotteryInvoiceAdapter.class.getName();
    public Context context;
    public ArrayList<LotteryInvoiceItem> invoices;

    public LotteryInvoiceAdapter(ActiveContentActivity context) {
        this.context = context;
        // The list starts empty, and the owner is expected to fill invoices before notifying.
        invoices = new ArrayList<>();
    }

    /**
     * Binds views from the layout to corresponding fields.
     * @param holder The ViewHolder which should be updated to represent the contents of the item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        InvoiceViewHolder invoiceViewHolder = (InvoiceViewHolder) holder;
        LotteryInvoiceItem item = invoices.get(position);

        invoiceViewHolder.invoiceNumber.setText(item.InvoiceNum);
        invoiceViewHolder.payTime.setText(item.PayTime);
        invoiceViewHolder.payStore.setText(item.PayStore);

        String dollarSign = "$";
        // For example, a PayPrice of 120 is shown as "$120".
        String payPriceText = String.format("%s%s", dollarSign, item.PayPrice);
        invoiceViewHolder.payPrice.setText(payPriceText);

        // Types "A" and "B" set the button, the background and the icon. Any other type is
        // shown like "A", so a recycled holder never keeps a previous row's state.
        switch (item.InvoiceType) {

            default:
            case "A":
                invoiceViewHolder.prizeButton.setText("尚未對獎");
                invoiceViewHolder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                invoiceViewHolder.prizeButton.setEnabled(false);
                invoiceViewHolder.prizeIcon.setVisibility(View.GONE);
                break;

            case "B":
                invoiceViewHolder.prizeButton.setText("中獎");
                invoiceViewHolder.rowLayout.setBackgroundColor(Color.parseColor("#FFCCCC"));
                invoiceViewHolder.prizeButton.setEnabled(true);

                invoiceViewHolder.prizeIcon.setVisibility(View.VISIBLE);
                break;
        }

        invoiceViewHolder.invoiceNumber.setText(invoiceViewHolder.invoiceNumber.getText());
        invoiceViewHolder.payStore.setText(invoiceViewHolder.payStore.getText());

        // The listener is set or cleared on every bind because holders are recycled. Clearing it
        // keeps a recycled "B" row from requesting obtain data for a non-"B" invoice.
        if (item.InvoiceType.equals("B")) {
            invoiceViewHolder.rootView.setOnClickListener(new ObtainLotteryClickListener(item));
        } else {
            invoiceViewHolder.rootView.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.active_lottery_list_item, parent, false);
        // No click listener is attached here, because onBindViewHolder sets it for each item.
        return new LotteryInvoiceAdapter.InvoiceViewHolder(rootLayout);
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }
}
