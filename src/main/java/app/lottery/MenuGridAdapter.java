package app.lottery;

import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import app.holder.GridViewHolderBase;

import com.lanvizo.solrito.R;

/**
 * This extended from {@link GridAdapter} class is
 * an Adapter for a menu grid in a RecyclerView.
 * It sets the icon and title of each grid item by its position.
 */

public final class MenuGridAdapter extends GridAdapter{
    public MenuGridAdapter(String[] items) {
        super(items);
    }

    /**
     * Method to be defined by subclasses which handles the data binding from the array to the view.
     *
     * @param viewHolder The ViewHolder which should be updated to represent the contents of the
     *                   item at the given position in the data set.
     * @param position   The position of the item within the adapter's data set.
     */
    @Override
    public void bindGridItem(RecyclerView.ViewHolder viewHolder, int position) {
        GridViewHolderBase gridViewHolder = (GridViewHolderBase) viewHolder;

        int resId;
        // The icon is chosen by position, not by the item text. Position 0, and any position above
        // 9, gets the default icon, so reordering items means changing this switch too.
        switch (position) {
            case 1:
                resId = R.drawable.ico_vipcard;
                break;

            case 2:
                resId = R.drawable.my_active_logo;
                break;

            case 3:
                resId = R.drawable.ico_coupon;
                break;

            case 4:
                resId = R.drawable.ico_offer;
                break;

            case 5:
                resId = R.drawable.ico_einvoice;
                break;

            case 6:
                resId = R.drawable.img_share;
                break;

            case 7:
                resId = R.drawable.img_gameicon;
                break;

            case 8:
                resId = R.drawable.ico_mylist;
                break;

            case 9:
                resId = R.drawable.ico_vipcard;
                break;

            default:
                resId = R.drawable.ico_okpaylogo;
        }

        gridViewHolder.icon.setImageResource(resId);
        // The colour is set on every bind so recycled rows always show black text.
        gridViewHolder.label.setTextColor(Color.BLACK); // set text color
        // Item text and icon are both keyed by the same position.
        gridViewHolder.label.setText(items[position]);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return items.length;
    }
}
