package app.lottery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.holder.CouponViewHolder;

import com.bumptech.glide.Glide;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.model.Coupon;

import java.util.List;

/**
 * This class is an Adapter for the RecyclerView in a UI that displays coupon items.
 */
public final class CouponAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Not set by the constructor. It must be assigned before the adapter is attached, because
     * getItemCount reads it directly.
     */
    public List<Coupon> coupons;

    /**
     * OnClickListener for the action view of each coupon item.
     */
    public View.OnClickListener clickListener = null;

    /**
     * Constructor for CouponAdapter.
     * @param context Context used to load the coupon images.
     */
    public CouponAdapter(Context context) {
        this.context = context;
    }

    /**
     * Creates a new ViewHolder for a data item. The View for the item will be created by
     * inflating the 'item_coupon' layout file.
     * @param viewGroup The ViewGroup into which the new View will be added after it is bound to an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder of CouponViewHolder type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_coupon, viewGroup, false);
        return new CouponViewHolder(rootView);
    }

    /**
     * Method to get the total number of items in the data set.
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * Binds the data at the specified position to the views in the ViewHolder.
     * @param holder The ViewHolder which should be bound to the data.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CouponViewHolder viewHolder = (CouponViewHolder) holder;
        Coupon coupon = coupons.get(position);
        // The position is stored as the tag so the shared clickListener can find the coupon for
        // the tapped button.
        viewHolder.actionButton.setTag(position);
        viewHolder.actionButton.setOnClickListener(clickListener);

        // Backgrounds alternate by position: even rows are red and odd rows green, so positions 0,
        // 1, 2 give red, green, red.
        if (position % 2 == 0) {
            viewHolder.itemView.setBackgroundResource(R.drawable.bg_rec_rond_solid_red);
        } else {
            viewHolder.itemView.setBackgroundResource(R.drawable.bg_rec_rond_solid_green);
        }

        viewHolder.nameText.setText(coupon.name);
        Glide.with(context).load(coupon.photourl).into(viewHolder.image);
        // The default label is set first so that a recycled holder never keeps an "expired" or
        // "used" label from an earlier coupon.
        viewHolder.actionButton.setText("立即使用");

        // The mask is shown when expired is 0 or status is 1. When both hold, the expired label
        // wins.
        if (coupon.expired == 0 || coupon.status == 1) {
            viewHolder.statusMask.setVisibility(View.VISIBLE);
            if (coupon.expired == 0) {
                viewHolder.actionButton.setText("已過期");
            } else if (coupon.status == 1) {
                viewHolder.actionButton.setText("已使用");
            }
        } else {
            // INVISIBLE hides the mask but keeps its space in the layout.
            viewHolder.statusMask.setVisibility(View.INVISIBLE);
        }
    }
}
