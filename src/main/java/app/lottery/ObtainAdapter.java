package app.lottery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.model.ActiveObtain;
import com.lanvizo.solrito.api.model.ActiveObtainItem;

/**
 * This class is an Adapter for a RecyclerView.
 * It's responsible for displaying the user's active obtains.
 */
public final class ObtainAdapter extends RecyclerView.Adapter {

    /**
     * ViewHolder for the obtain items in the RecyclerView.
     */
    public static final class ObtainViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView groupText, activeName, giftType, showDate;
        public ImageView banner;

        /**
         * Constructor for ObtainViewHolder.
         * Binds views from the layout to corresponding fields.
         * @param rootView The root view of ViewHolder (the whole item layout).
         */
        public ObtainViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            groupText = rootView.findViewById(R.id.tv_obtain_item_gift_group);
            banner = rootView.findViewById(R.id.iv_obtain_item);
            activeName = rootView.findViewById(R.id.tv_obtain_item_active_name);
            giftType = rootView.findViewById(R.id.tv_obtain_item_gift_type);
            showDate = rootView.findViewById(R.id.tv_obtain_item_show_date);
        }
    }

    /**
     * List must be non-null, because the count and the bind both dereference it directly.
     */
    public ActiveObtain obtainData;

    /**
     * Constructor for ObtainAdapter.
     * @param obtainData The ActiveObtain data to be displayed in the RecyclerView.
     */
    public ObtainAdapter(ActiveObtain obtainData) {
        // Kept by reference, so later changes to its List show on the next notify.
        this.obtainData = obtainData;
    }

    /**
     * Called when the RecyclerView needs a new RecyclerView.ViewHolder of the given type to represent an item.
     * @param parent The ViewGroup into which the new View will be added.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.active_obtain_item, parent, false);
        ObtainViewHolder viewHolder = new ObtainViewHolder(rootLayout);
        // The listener is attached once per holder. It resolves the item by position at click
        // time, so it stays correct after recycling.
        rootLayout.setOnClickListener(new ObtainItemClickListener(this, viewHolder,
                rootLayout));
        return viewHolder;
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     * Binds data from the ActiveObtainItem at the given position to the corresponding fields in the ViewHolder.
     * @param holder The ViewHolder which should be updated to represent the contents of the item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ObtainViewHolder viewHolder = (ObtainViewHolder) holder;
        ActiveObtainItem item = obtainData.List.get(position);

        viewHolder.activeName.setText(item.ActiveCaption);
        viewHolder.groupText.setText(item.GiftGroup);
        viewHolder.giftType.setText(item.GiftCaption);
        String showDateText;

        // An ObtainType of "T2" gets the first label prefix and any other value gets the second.
        // For example, with "T2" and a ShowDate of D, the text is the first label followed by D.
        // For items built by ObtainCallback, ObtainType holds the server's QueryType.
        if (item.ObtainType.equals("T2")) {
            showDateText = String.format("%s%s", "領取時間：", item.ShowDate);
        } else {
            showDateText = String.format("%s%s", "領取期限：", item.ShowDate);
        }
        viewHolder.showDate.setText(showDateText);

        // Every bind starts a new image load into the holder's banner for this item's BannerUrl.
        Glide.with(viewHolder.banner).load(item.BannerUrl).into(viewHolder.banner);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        // The count is the live size of obtainData.List.
        return obtainData.List.size();
    }
}
