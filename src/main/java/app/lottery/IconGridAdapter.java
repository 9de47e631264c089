/*
 * Grid of icon tiles labelled from items, where tapping a tile's check view toggles it and records
 * the choice. Each position gets a fixed drawable and, when selected, a fixed shop id stored in
 * selections under that position. Keeping the choices in the map lets the selected set survive
 * view recycling. Both view holder factories inflate the same small grid layout. After each toggle
 * the shared item click listener is notified with the clicked view.
 */
package app.lottery;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.solrito.R;

import app.lottery.holder.GridItemViewHolder;
import app.holder.GridViewHolderBase;

import java.util.HashMap;

/**
 * <pre>
 *  圖示格狀選單，記錄被選取的項目
 * </pre>
 */
public final class IconGridAdapter extends GridAdapter {

    /**
     * Maps each selected position to its shop id; an absent key means unselected, and bindGridItem
     * reads it to restore each tile's state.
     */
    public HashMap<Integer, Integer> selections = new HashMap<>();

    public IconGridAdapter(String[] items) {
        super(items);
    }

    /**
     * Uses the same layout and holder type as onCreateViewHolder, so bindGridItem's cast to
     * GridItemViewHolder holds for holders made by either path.
     */
    @Override
    public GridViewHolderBase createGridViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_small, parent, false);
        return new GridItemViewHolder(view);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_small, parent, false);
        return new GridItemViewHolder(view);
    }

    @Override
    public void bindGridItem(@NonNull RecyclerView.ViewHolder holder, int position) {
        GridItemViewHolder viewHolder = (GridItemViewHolder) holder;

        int imageId;
        // Positions 0 to 9 each get their own icon, and any higher position falls back to the icon
        // used for position 0.
        switch (position) {
            case 0:
                imageId = R.drawable.ico_toilet;
                break;
            case 1:
                imageId = R.drawable.page_1_2;
                break;
            case 2:
                imageId = R.drawable.page_1_3;
                break;
            case 3:
                imageId = R.drawable.page_1_4;
                break;
            case 4:
                imageId = R.drawable.page_1_9;
                break;
            case 5:
                imageId = R.drawable.page_1_5;
                break;
            case 6:
                imageId = R.drawable.page_1_10;
                break;
            case 7:
                imageId = R.drawable.ok_cook;
                break;
            case 8:
                imageId = R.drawable.page_1_7;
                break;
            case 9:
                imageId = R.drawable.page_1_8;
                break;

            default:
                imageId = R.drawable.ico_toilet;
                break;
        }

        viewHolder.iconView.setImageResource(imageId);
        viewHolder.titleView.setTextColor(Color.BLACK);
        viewHolder.titleView.setText(items[position]);
        // The tag carries the position into the click listener, which reads it back to decide
        // which entry to change.
        viewHolder.checkView.setTag(position);
        // Recycled holders would otherwise keep the checked state of the tile they showed before.
        viewHolder.checkView.setSelected(selections.containsKey(position));
        viewHolder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int id = (int) v.getTag();
                // Toggles first, so the branch below sees the new state.
                viewHolder.checkView.setSelected(!viewHolder.checkView.isSelected());
                if (viewHolder.checkView.isSelected()) {
                    int shopId = 0;
                    // Most shop ids are the position plus one, but position 5 maps to 7 and
                    // position 6 maps to 6; a tag above 9 leaves shopId at 0.
                    switch (id) {
                        case 0:
                            shopId = 1;
                            break;
                        case 1:
                            shopId = 2;
                            break;
                        case 2:
                            shopId = 3;
                            break;
                        case 3:
                            shopId = 4;
                            break;
                        case 4:
                            shopId = 5;
                            break;
                        case 5:
                            shopId = 7;
                            break;
                        case 6:
                            shopId = 6;
                            break;
                        case 7:
                            shopId = 8;
                            break;
                        case 8:
                            shopId = 9;
                            break;
                        case 9:
                            shopId = 10;
                            break;
                    }

                    selections.put(id, shopId);
                } else {
                    // Unchecking removes the entry, so containsKey reports the tile as unselected
                    // on its next bind.
                    selections.remove(id);
                }

                // Runs after selections is updated, so the listener can read the current choices.
                itemClickListener.onClick(v);
            }
        });

    }
}
