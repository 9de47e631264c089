/*
 * Looks up the child views of one favorite cell once, when the holder is made, so binding code
 * sets them through these public fields instead of searching the row again.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.solrito.R;

/**
 * The holder of one favorite cell (item_favorite): picture, name, number, price, a status label
 * and the delete button.
 */
public class FavoriteViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView nameText;
    public TextView numberText;
    public TextView priceText;
    /**
     * Typed as a plain View although it is found by the tv_status id, so code that sets its text
     * must cast it first.
     */
    public View extraView;
    public View deleteButton;

    public FavoriteViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.iv_product);
        nameText = itemView.findViewById(R.id.tv_name);
        numberText = itemView.findViewById(R.id.tv_number);
        priceText = itemView.findViewById(R.id.tv_price);
        extraView = itemView.findViewById(R.id.tv_status);
        deleteButton = itemView.findViewById(R.id.iv_delete);
    }
}
