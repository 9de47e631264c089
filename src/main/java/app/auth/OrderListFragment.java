/*
 * Lists the signed-in user's orders in a RecyclerView. Each onResume sends an encrypted request to
 * the order-list API; OrderListCallback refills orders in place and notifies OrderAdapter, which
 * binds each Order into an OrderViewHolder and attaches listeners that open its details. Progress
 * is shown only while authActivity is set.
 */
package app.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.BaseProgressActivity;
import ui.EmptyViewHelper;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.model.Order;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends AuthFragment {
    public static final int TAG = 0;
    public RecyclerView recyclerView;
    public OrderAdapter adapter;
    /**
     * Backing list shared by the adapter and OrderListCallback; it is refilled in place, so the
     * adapter keeps the same reference.
     */
    public ArrayList<Order> orders = new ArrayList<>();

    /**
     * Inner class so it reads the enclosing fragment's orders directly; the item count follows the
     * list size.
     */
    public final class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public final int getItemCount() {
            return OrderListFragment.this.orders.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            OrderViewHolder orderViewHolder = (OrderViewHolder) viewHolder;
            Order order = OrderListFragment.this.orders.get(position);
            // order_title_value_format joins a label resource with a value, here the order number
            // and then the date.
            orderViewHolder.orderIdView.setText(OrderListFragment.this.getString(R.string.order_title_value_format, OrderListFragment.this.getString(R.string.order_number), order.getOrderID()));
            orderViewHolder.dateView.setText(OrderListFragment.this.getString(R.string.order_title_value_format, OrderListFragment.this.getString(R.string.order_date), order.getDate()));
            // The detail heading passes an empty value, so only its label shows.
            orderViewHolder.titleView.setText(OrderListFragment.this.getString(R.string.order_title_value_format, OrderListFragment.this.getString(R.string.order_detail), ""));
            orderViewHolder.itemListView.setText(order.getItemListText());
            // Price text is the label, two spaces, the currency sign and the formatted price.
            orderViewHolder.priceView.setText(OrderListFragment.this.getString(R.string.order_price) + "  " + OrderListFragment.this.getString(R.string.dollar_sign) + order.getPriceText());
            orderViewHolder.statusView.setText(order.getStatusTextResource());
            orderViewHolder.statusView.setBackgroundResource(order.getStatusBackgroundResource());
            // New listeners on every bind, so a recycled holder opens the order now bound to it.
            orderViewHolder.itemView.setOnClickListener(new OrderCardClickListener(orderViewHolder, order));
            orderViewHolder.detailButton.setOnClickListener(new OrderDetailClickListener(orderViewHolder, order));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            return new OrderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_order, viewGroup, false));
        }
    }

    public final class OrderViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView orderIdView;
        public final TextView dateView;
        public final TextView titleView;
        public final TextView itemListView;
        public final TextView priceView;
        public final TextView statusView;
        public final Button detailButton;

        public OrderViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.orderIdView = (TextView) view.findViewById(R.id.order_id);
            this.dateView = (TextView) view.findViewById(R.id.order_date);
            this.titleView = (TextView) view.findViewById(R.id.order_item_title);
            this.itemListView = (TextView) view.findViewById(R.id.order_item_list);
            this.priceView = (TextView) view.findViewById(R.id.order_price);
            this.statusView = (TextView) view.findViewById(R.id.order_status);
            this.detailButton = (Button) view.findViewById(R.id.btn_info);
        }

        /**
         * Lets the click listeners reach authActivity through the holder.
         */
        public final OrderListFragment getFragment() {
            return OrderListFragment.this;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_order, viewGroup, false);
        // The empty message is prepared before any data arrives; OrderListCallback toggles its
        // visibility.
        EmptyViewHelper.showEmptyMessage(inflate, "目前尚未有訂單");
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        OrderAdapter orderAdapter = new OrderAdapter();
        this.adapter = orderAdapter;
        this.recyclerView.setAdapter(orderAdapter);
        return inflate;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final void onResume() {
        super.onResume();
        JSONObject jSONObject = new JSONObject();
        try {
            // Request body: AppUtils.account under account and AppUtils.userName under code,
            // encrypted as one JSON string.
            jSONObject.put("account", AppUtils.account);
            jSONObject.put("code", AppUtils.userName);
            BaseProgressActivity baseProgressActivity = this.authActivity;
            if (baseProgressActivity != null) {
                baseProgressActivity.showProgress();
            }
            // Runs on every resume, so returning from OrderInfoActivity refetches the list.
            APIClient.getInstance().create(UsersApi.class).getOrderList(AppUtils.getBasicAuthHeader(), AppUtils.encrypt(jSONObject.toString())).enqueue(new OrderListCallback(this));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
}
