package app.lottery.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.holder.GridViewHolderBase;

import com.lanvizo.solrito.R;

/**
 * A small grid cell that can be checked: its icon, its title and the view that toggles.
 */
public class GridItemViewHolder extends GridViewHolderBase {
    public ImageView iconView;
    public TextView titleView;
    public View checkView;

    public GridItemViewHolder(View itemView) {
        super(itemView);
        iconView = icon;
        titleView = label;
        checkView = itemView.findViewById(R.id.ll_grid_check);
    }
}
