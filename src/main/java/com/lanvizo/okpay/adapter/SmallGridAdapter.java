/*
 * Shows a fixed set of up to ten labelled icons as a grid whose cells can be toggled on and off.
 * Labels come from the items array held by BaseGridAdapter, and icons are picked by position. Each
 * toggle updates selectedItems, which maps a cell position to a numeric code, then forwards the
 * click to the inherited itemClickListener. The map outlives rebinding, so cells scrolled back
 * into view keep their state.
 */
package com.lanvizo.okpay.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.R;
import com.lanvizo.okpay.viewholder.BaseViewHolder;
import com.lanvizo.okpay.viewholder.GridViewHolder;

import java.util.HashMap;

public final class SmallGridAdapter extends BaseGridAdapter {

    public SmallGridAdapter(String[] items) {
        super(items);
    }

    /**
     * Keys are cell positions and values are the codes set in the click handler; a key is present
     * only while its cell is selected.
     */
    public HashMap<Integer, Integer> selectedItems = new HashMap<>();

    /**
     * Used by both createViewHolder and onCreateViewHolder, so both paths build the same small
     * grid cell.
     */
    private static GridViewHolder newGridViewHolder(final ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_small, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public final BaseViewHolder createViewHolder(final ViewGroup parent) {
        return newGridViewHolder(parent);
    }

    @Override
    public final void bindItem(final RecyclerView.ViewHolder holder, final int position) {
        GridViewHolder item_holder = (GridViewHolder) holder;
        int resource;
        // Positions past 9 fall back to the ico_toilet icon, the same as position 0.
        switch (position) {
            case 0:
                resource = R.drawable.ico_toilet;
                break;
            case 1:
                resource = R.drawable.page_1_2;
                break;
            case 2:
                resource = R.drawable.page_1_3;
                break;
            case 3:
                resource = R.drawable.page_1_4;
                break;
            case 4:
                resource = R.drawable.page_1_9;
                break;
            case 5:
                resource = R.drawable.page_1_5;
                break;
            case 6:
                resource = R.drawable.page_1_10;
                break;
            case 7:
                resource = R.drawable.page_1_6;
                break;
            case 8:
                resource = R.drawable.page_1_7;
                break;
            case 9:
                resource = R.drawable.page_1_8;
                break;
            default:
                resource = R.drawable.ico_toilet;
                break;
        }

        item_holder.iconView.setImageResource(resource);
        /* Set the item name and configure the selection indicator */
        item_holder.nameView.setTextColor(Color.BLACK);
        item_holder.nameView.setText(items[position]);
        // The position is stored as a tag, so the click handler reads the cell's position from the
        // view it receives.
        item_holder.cellView.setTag(position);
        item_holder.cellView.setSelected(selectedItems.containsKey(position));
        item_holder.cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                int postion = (Integer) view.getTag();
                int tagS;
                // The toggle comes first and the state is read afterwards, so the branch below
                // sees the state after this click.
                item_holder.cellView.setSelected(!item_holder.cellView.isSelected());
                if (item_holder.cellView.isSelected()) {
                    // The code is the position plus one, except for positions 5 and 6, which get 7
                    // and 6. For example, a tap on cell 5 stores 5 -> 7. Positions past 9 store 0.
                    switch (postion) {
                        case 0:
                            tagS = 1;
                            break;
                        case 1:
                            tagS = 2;
                            break;
                        case 2:
                            tagS = 3;
                            break;
                        case 3:
                            tagS = 4;
                            break;
                        case 4:
                            tagS = 5;
                            break;
                        case 5:
                            tagS = 7;
                            break;
                        case 6:
                            tagS = 6;
                            break;
                        case 7:
                            tagS = 8;
                            break;
                        case 8:
                            tagS = 9;
                            break;
                        case 9:
                            tagS = 10;
                            break;
                        default:
                            tagS = 0;
                            break;
                    }

                    selectedItems.put(postion, tagS);
                } else {
                    selectedItems.remove(postion);
                }

                // Called after the map is updated, so the listener sees the new selection. The
                // listener is inherited and must be set before any cell is tapped, or this throws
                // NullPointerException.
                itemClickListener.onClick(view);
            }

        });
    }
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int type) {
        return newGridViewHolder(parent);
    }
}
