/*
 * Opens OrderInfoActivity for one order when its card is tapped, passing the Order under the extra
 * name_order; nothing happens while the fragment's authActivity is null. OrderDetailClickListener
 * does the same for the detail button.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanvizo.solrito.OrderInfoActivity;
import com.lanvizo.solrito.model.Order;

public final class OrderCardClickListener implements View.OnClickListener {
    public final OrderListFragment.OrderViewHolder holder;
    public final Order order;

    public OrderCardClickListener(OrderListFragment.OrderViewHolder orderViewHolder, Order order) {
        this.holder = orderViewHolder;
        this.order = order;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.holder.getFragment().authActivity;
        if (activity != null) {
            activity.startActivity(new Intent(activity, OrderInfoActivity.class).putExtra("name_order", this.order));
        }
    }
}
