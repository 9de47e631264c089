package app.lottery;

import android.content.Intent;
import android.view.View;

import com.lanvizo.solrito.ActiveObtainContentActivity;
import com.lanvizo.solrito.api.model.ActiveObtain;
import com.lanvizo.solrito.api.model.ActiveObtainItem;

/**
 * Public Class for listening to click events on the item in the obtain list.
 * Navigates to the {@link ActiveObtainContentActivity} when an item is clicked.
 */
public final class ObtainItemClickListener implements View.OnClickListener {

    public final ObtainAdapter adapter;
    public final ObtainAdapter.ObtainViewHolder holder;
    public final View rootView;

    /**
     *
     * Constructor for ObtainItemClickListener.
     *
     * @param adapter Reference to ObtainAdapter.
     * @param holder Reference to ViewHolder of the clicked item.
     * @param rootView Reference to root view of the clicked item.
     */
    public ObtainItemClickListener(ObtainAdapter adapter, final ObtainAdapter.ObtainViewHolder holder,
                                    View rootView) {
        this.adapter = adapter;
        this.holder = holder;
        this.rootView = rootView;
    }

    /**
     * Called when an item is clicked.
     * Retrieves the corresponding ActiveObtainItem and starts {@link ActiveObtainContentActivity}.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        // The position is read when the click happens, because the holder may have been rebound
        // since the listener was created.
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition < 0) {
            return;
        }
        rootView.setId(adapterPosition);

        // The adapter's obtainData is read at click time, so a replaced data object is seen here.
        ActiveObtain obtain = adapter.obtainData;
        ActiveObtainItem obtainItem = obtain.List.get(adapterPosition);

        // The activity is started from the clicked row's own context. This listener holds no
        // stored context.
        Intent intent = new Intent(rootView.getContext(), ActiveObtainContentActivity.class);
        // LotteryInvoiceAdapter's handler uses the same extra key for the same item type.
        intent.putExtra("ActiveObtainItem", obtainItem);
        rootView.getContext().startActivity(intent);
    }
}
