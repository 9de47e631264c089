/*
 * Lists orders for the account held in OkpayUtils.mAccount in a vertical RecyclerView and reloads
 * them each time the fragment resumes. onCreateView shows the empty-state message and attaches an
 * OrderAdapter. onResume sends the encoded account and code to getOrderList. When response.a.d_3
 * is 200, it decodes the items string into a JSON array, replaces the contents of the orders list
 * and refreshes the adapter. The adapter and its view holders read that same list through
 * getOrders, so it is the one piece of state linking the network callback to the rows. Tapping a
 * row or its info button opens OrderInfoActivity for that order.
 */
package com.lanvizo.okpay.callback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.BaseAuthActivity;
import com.lanvizo.okpay.OrderInfoActivity;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.message.DefaultMessageView;
import com.lanvizo.okpay.model.Order;
import com.lanvizo.okpay.utils.OkpayUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wa.e0_2;

public class OrderListFragment extends ActivityBridgeFragment {

    /**
     * Exposed to other classes through getLogTag.
     */
    private static final String TAG = OrderListFragment.class.getName();

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Backing list for the adapter, which reads it again on every getItemCount and
     * onBindViewHolder call. Only the getOrderList response handler in onResume fills it.
     */
    private ArrayList<Order> orders;
    private OrderAdapter adapter;

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private RecyclerView recyclerView;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment OrderListFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static OrderListFragment newInstance() {
        // Both argument keys are stored with null values, so onCreate reads back null for mParam1
        // and mParam2.
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, null );
        args.putString(ARG_PARAM2, null);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderListFragment() {
        // Created here, before any view exists, so the adapter reports 0 items until the first
        // successful response rather than failing on a null list.
        orders = new ArrayList<Order>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_order, container, false);

        // Show empty message
        DefaultMessageView.show(view, "目前尚未有訂單");

        // The empty-state message is shown before any data arrives and is hidden only after a
        // response that yields at least one order.
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // A new adapter is made on every view creation. getAdapter returns this latest one, which
        // is the one notified after a load.
        adapter = new OrderAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request carries the static account and code from OkpayUtils, which RegisterFragment
        // sets during registration.
        JSONObject json = new JSONObject();
        try {
            json.put("account", OkpayUtils.mAccount);
            json.put("code", OkpayUtils.mCode);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning before showLoading means a JSON failure never leaves a loading indicator
            // with no callback to hide it.
            return;
        }

        // Each path after this point calls hideLoading, in both onResponse and onFailure.
        showLoading();

        String authHeader = OkpayUtils.getAuthHeader();
        String encData = OkpayUtils.encodeParameters(json.toString());

        // The wa.d callback handles both outcomes: onResponse for any server reply and onFailure
        // for a thrown error, which shows a network alert.
        APIClient.getInstance().b(UsersApi.class).getOrderList(authHeader, encData).n(new wa.d<BasicModel>() {
            @Override
            public final void onResponse(wa.b_2<BasicModel> call, e0_2<BasicModel> response) {
                hideLoading();
                // Runs for every response while no orders are listed, before the status is checked.
                if (getOrders(OrderListFragment.this).isEmpty()) {
                    DefaultMessageView.container.setVisibility(View.VISIBLE);
                }

                // The body is read before the status check, but it is only used on the 200 branch.
                BasicModel res = response.b;
                if (response.a.d_3 == 200) {
                    Object items = res.items;
                    // Anything other than a String in items, including null, leaves the list and
                    // the empty-state view as they were.
                    if ((items != null) && (items instanceof String)) {
                        String json = OkpayUtils.decodeApiresult((String) items);
                        try {

                            // For example, a decoded string holding a two-element array gives
                            // orderArray.length() of 2, and so two Order objects.
                            JSONArray orderArray = new JSONArray(json);


                            // The list is cleared right before refilling, so repeated onResume
                            // calls replace the orders instead of appending duplicates. A parse
                            // failure on the line above leaves the old list intact.
                            orders.clear();
                            for (int i=0;i<orderArray.length();i++) {
                                final Order order = new Order(orderArray.optJSONObject(i));

                                getOrders(OrderListFragment.this).add(order);
                            }

                            // A full refresh is used because the whole list may have changed size
                            // and content.
                            getAdapter(OrderListFragment.this).notifyDataSetChanged();

                            // Zero parsed orders, such as from an empty array, keeps the
                            // empty-state container visible.
                            if (getOrders(OrderListFragment.this).size() > 0) {
                                DefaultMessageView.hide();
                            } else {
                                DefaultMessageView.container.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // The adapter is not notified here, so the rows still show whatever
                            // the list held before this response.
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any value other than 200 shows a toast built from the response, using the
                    // inherited activity field.
                    OkpayUtils.showApiResponseErrorToast(activity, response);
                }
            }

            @Override
            public final void onFailure(wa.b_2<BasicModel> call, Throwable t) {
                hideLoading();
                OkpayUtils.showNetworkErrorAlert(getActivity());
            }
        });
    }


    /**
     * Returns the raw list type, so callers such as onBindViewHolder cast each element to Order.
     */
    public static ArrayList getOrders(OrderListFragment fragment) {
        return fragment.orders;
    }

    public static OrderAdapter getAdapter(OrderListFragment fragment) {
        return fragment.adapter;
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Caches the views of one item_order row. Because it is an inner class, it can reach the
     * enclosing fragment for strings and the host activity.
     */
    public final class OrderViewHolder extends RecyclerView.ViewHolder {

        private final View itemView;

        private final TextView orderIdView;
        private final TextView orderDateView;
        private final TextView itemTitleView;
        private final TextView itemListView;
        private final TextView priceView;
        private final TextView statusView;
        private final Button infoButton;

        private OrderListFragment getFragment() {
            return OrderListFragment.this;
        }

        private OrderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            orderIdView = itemView.findViewById(R.id.order_id);
            orderDateView = itemView.findViewById(R.id.order_date);
            itemTitleView = itemView.findViewById(R.id.order_item_title);
            itemListView = itemView.findViewById(R.id.order_item_list);
            priceView = itemView.findViewById(R.id.order_price);
            statusView = itemView.findViewById(R.id.order_status);
            infoButton = itemView.findViewById(R.id.btn_info);
        }

        /**
         * Text is built through fragment string resources. Order number, date and detail each pass
         * a label string and a value through order_title_value_format, and the detail row passes
         * an empty string as its value.
         */
        public static void bind(OrderViewHolder holder, Order order) {
            holder.orderIdView.setText(
                    holder.getFragment().getString(
                            R.string.order_title_value_format,
                            holder.getFragment().getString(R.string.order_number),
                            order.getOrderID())
            );
            holder.orderDateView.setText(
                    holder.getFragment().getString(
                            R.string.order_title_value_format,
                            holder.getFragment().getString(R.string.order_date),
                            order.getDate())
            );
            holder.itemTitleView.setText(
                    holder.getFragment().getString(
                            R.string.order_title_value_format,
                            holder.getFragment().getString(R.string.order_detail),
                            "")
            );
            holder.itemListView.setText(order.getItemListText());
            // The price is the order_price string, two spaces, the dollar_sign string and
            // getPriceText() joined in that order.
            holder.priceView.setText(holder.getFragment().getString(R.string.order_price) + "  " + holder.getFragment().getString(R.string.dollar_sign) + order.getPriceText());
            holder.statusView.setText(order.getStatusTextResource());
            holder.statusView.setBackgroundResource(order.getStatusBackgroundResource());

            // Both listeners are set again on every bind, so a recycled holder always opens the
            // order it currently shows, not the one it was first bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The launch is skipped when the fragment's inherited activity field is null.
                    BaseAuthActivity hostActivity = holder.getFragment().activity;
                    if (hostActivity != null) {
                        OrderInfoActivity.launch(hostActivity, order);
                    }
                }
            });

            // The info button performs the same launch as tapping the whole row.
            holder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BaseAuthActivity hostActivity = holder.getFragment().activity;
                    if (hostActivity != null) {
                        OrderInfoActivity.launch(hostActivity, order);
                    }
                }
            });
        }
    }

    /**
     * Has a single view type, so every position gets an OrderViewHolder and the cast in
     * onBindViewHolder holds.
     */
    public final class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public final int getItemCount() {
            return getOrders(OrderListFragment.this).size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OrderViewHolder.bind((OrderViewHolder) holder, (Order) getOrders(OrderListFragment.this).get(position));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView adds item views to itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_order, parent, false);
            return new OrderViewHolder(itemView);
        }
    }
}
