/*
 * Finds the four text views of a store row once at construction; an adapter then fills them
 * through these public fields on each bind.
 */
package app.lottery.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.solrito.R;

/**
 * A store row: name, address, phone and services.
 */
public class StoreViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView addressView;
    public TextView phoneView;
    public TextView serviceView;

    /**
     * Each lookup yields null if the inflated row has no view with that id.
     */
    public StoreViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_store_name);
        addressView = itemView.findViewById(R.id.tv_store_address);
        phoneView = itemView.findViewById(R.id.tv_store_phone);
        serviceView = itemView.findViewById(R.id.tv_store_service);
    }
}
