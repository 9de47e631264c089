package app.lottery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.lanvizo.solrito.ActiveProblemAndLotteryActivity;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.model.ActiveLotteryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one banner per ActiveLotteryItem. Tapping a banner opens ActiveContentActivity for that
 * item through LotteryItemClickListener.
 */
public final class ActiveContentAdapter extends RecyclerView.Adapter {

    /**
     * ViewHolder for the banner items in the RecyclerView.
     */
    public static final class BannerViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView bannerImage;
        /**
         * Constructor for BannerViewHolder.
         * Binds views from the layout to corresponding fields.
         *
         * @param rootView The root view of ViewHolder (the whole item layout).
         */
        public BannerViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.bannerImage = rootView.findViewById(R.id.iv_activityBanner);
        }
    }


    public List<ActiveLotteryItem> items;
    public Context context;

    /**
     * Constructor for ActiveContentAdapter.
     *
     * @param items List of ActiveLotteryItem to be displayed in RecyclerView.
     * @param context Context used to start the content activity of a clicked item.
     */
    public ActiveContentAdapter(ArrayList<ActiveLotteryItem> items, ActiveProblemAndLotteryActivity context) {
        // The caller's list is kept by reference, not copied. The count and the click lookups read
        // it live, so changes to it must be followed by a notify call.
        this.items = items;
        // Kept as the context that LotteryItemClickListener starts the content activity from.
        this.context = context;
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called when RecyclerView needs a new RecyclerView.ViewHolder of the given type to represent an item.
     *
     * @param parent The ViewGroup into which the new View will be added.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.active_content_item, parent, false);
        BannerViewHolder bannerViewHolder = new BannerViewHolder(rootLayout);
        // The listener is attached once per holder rather than on every bind. It looks up the item
        // at click time, so recycling does not leave it pointing at an old item.
        rootLayout.setOnClickListener(new LotteryItemClickListener(this, bannerViewHolder, rootLayout));
        return bannerViewHolder;
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
        ActiveLotteryItem item = items.get(position);

        // Every bind starts a new image load into this holder's banner view for the item's
        // BannerUrl.
        Glide.with(bannerViewHolder.bannerImage).load(item.BannerUrl).into(bannerViewHolder.bannerImage);
    }
}
