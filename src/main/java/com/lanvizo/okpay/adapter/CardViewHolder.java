/*
 * View holder for one card row. It finds the label, the check icon and the detail icon, and turns
 * a click anywhere on the row into a call on the listener that the adapter sets at bind time.
 */
package com.lanvizo.okpay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.OnPositionSelectListener;
import com.lanvizo.okpay.R;

final class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView nameText;
    public ImageView logoImage;
    public ImageView detailImage;

    public OnPositionSelectListener listener;

    public CardViewHolder(View view) {
        super(view);
        nameText = (TextView) view.findViewById(R.id.tv_changeBankName);
        logoImage = (ImageView) view.findViewById(R.id.iv_checkIcon);
        detailImage = (ImageView) view.findViewById(R.id.iv_checkDetail);

        view.setOnClickListener(this);

    }

    @Override
    public final void onClick(View v) {

        // getAdapterPosition gives the row's current place in the adapter, which can differ from
        // its bind position after items move.
        listener.onPositionSelected(getAdapterPosition());

    }
}
