package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.solrito.R;

/**
 * The holder of one grid cell (item_grid, item_grid_small): its icon and its label.
 */
public class GridViewHolderBase extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView label;

    public GridViewHolderBase(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.iv_grid_icon);
        label = (TextView) itemView.findViewById(R.id.tv_grid_label);
    }
}
