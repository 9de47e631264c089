/*
 * Holds one card row's label and check icon, and turns a tap anywhere on the row into a position
 * callback to the listener the adapter sets at bind time.
 */
package com.lanvizo.okpay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.OnPositionSelectListener;
import com.lanvizo.okpay.R;

final class CardViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

    public OnPositionSelectListener listener;
    public TextView nameView;
    public ImageView checkIcon;

    public CardViewHolder2(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.tv_cardName);
        checkIcon = (ImageView) itemView.findViewById(R.id.iv_checkIcon);
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row has no current
        // adapter position, such as while it is being removed.
        listener.onPositionSelected(getAdapterPosition());
    }
}
