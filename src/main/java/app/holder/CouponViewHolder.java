package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.solrito.R;

/**
 * The holder of one coupon row (item_coupon): picture, name, the action button and the mask shown
 * over a used or expired coupon.
 */
public class CouponViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView nameText;
    public TextView actionButton;
    public View statusMask;

    public CouponViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.iv_coupon);
        nameText = itemView.findViewById(R.id.tv_name);
        actionButton = itemView.findViewById(R.id.tv_action);
        statusMask = itemView.findViewById(R.id.v_mask);
    }
}
