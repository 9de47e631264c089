package app.lottery;

import android.content.Intent;
import android.view.View;

import com.lanvizo.solrito.ActiveContentActivity;
import com.lanvizo.solrito.api.model.ActiveLotteryItem;

/**
 * Public Class for listening to click events on the item in the lottery list.
 * Navigates to the {@link ActiveContentActivity} when an item is clicked.
 */
public final class LotteryItemClickListener implements View.OnClickListener {

    public final ActiveContentAdapter adapter;
    public final ActiveContentAdapter.BannerViewHolder holder;
    public final View rootView;

    /**
     *
     * Constructor for LotteryItemClickListener.
     *
     * @param adapter Reference to ActiveContentAdapter.
     * @param holder Reference to ViewHolder of the clicked item.
     * @param rootView Reference to root view of the clicked item.
     */
    public LotteryItemClickListener(ActiveContentAdapter adapter,
                                     ActiveContentAdapter.BannerViewHolder holder, View rootView) {
        this.adapter = adapter;
        this.holder = holder;
        this.rootView = rootView;
    }

    /**
     * Called when an item is clicked.
     * Retrieves the corresponding ActiveLotteryItem and starts {@link ActiveContentActivity}.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        // The position is read when the click happens, not when the listener is created, because
        // the holder is rebound to other items as the list scrolls.
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition < 0) {
            return;
        }
        ActiveLotteryItem item = adapter.items.get(adapterPosition);
        // The clicked row's id becomes its adapter position.
        rootView.setId(adapterPosition);

        Intent intent = new Intent(adapter.context, ActiveContentActivity.class);
        ActiveContentActivity.ContentData e = new ActiveContentActivity.ContentData(item.invoice_reg_count,
                item.invoice_win_count, item.ActiveID, item.DetailUrl);
        // Whatever reads this data from the intent must use this same extra key.
        intent.putExtra("AC_CONTENT_DATA", e);
        adapter.context.startActivity(intent);
    }
}
