/*
 * Holds the views of one transaction row and forwards a tap anywhere on the row, with the row's
 * adapter position, to the listener the adapter sets during binding.
 */
package com.lanvizo.okpay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.OnPositionSelectListener;
import com.lanvizo.okpay.R;

final class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView tradeTimeView;
    public TextView tradeTypeView;
    public TextView amountView;
    public TextView storeTypeView;
    public ImageView clockIcon;
    /**
     * Assigned on each bind; a tap before the first bind would find it null.
     */
    public OnPositionSelectListener listener;

    public TransactionViewHolder(View itemView) {
        super(itemView);
        storeTypeView = (TextView) itemView.findViewById(R.id.tv_liststoreType);
        tradeTypeView = (TextView) itemView.findViewById(R.id.tv_tradeType);
        tradeTimeView = (TextView) itemView.findViewById(R.id.tv_tradeTime);
        amountView = (TextView) itemView.findViewById(R.id.tv_amount);
        clockIcon = (ImageView) itemView.findViewById(R.id.iv_clock);
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being removed;
        // the transaction adapter's callbacks ignore the value.
        listener.onPositionSelected(getAdapterPosition());
    }
}
