/*
 * RecyclerView adapter for coupons. Each row shows the name, a Glide-loaded photo and an
 * alternating background. The action button's label and the overlay reflect whether the coupon has
 * expired or been used. Button clicks go to the shared itemClickListener, which reads the row
 * index from the button's tag.
 */
package com.lanvizo.okpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.api.model.Coupon;
import com.lanvizo.okpay.viewholder.CouponViewHolder;

import java.util.List;

public final class CouponListAdapter extends RecyclerView.Adapter {
    private Context context;
    public List<Coupon> coupons;

    public View.OnClickListener itemClickListener = null;

    public CouponListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new CouponViewHolder(inflater.inflate(R.layout.item_coupon, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final CouponViewHolder holder = (CouponViewHolder) viewHolder;
        final Coupon coupon = coupons.get(i);
        // The index tag is rewritten on every bind, so it matches the recycled holder's current
        // row.
        holder.actionButton.setTag(i);
        holder.actionButton.setOnClickListener(itemClickListener);
        // Even rows are red and odd rows green, so row 3 is green.
        if (i % 2 == 0) {
            holder.itemView.setBackgroundResource(R.drawable.bg_rec_rond_solid_red);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.bg_rec_rond_solid_green);
        }

        holder.nameText.setText(coupon.name);
        Glide.with(context).load(coupon.photourl).into(holder.image);

        // The label is reset on each bind because a recycled holder may still carry an earlier
        // row's status text.
        holder.actionButton.setText("立即使用");


        // An expired value of 0 wins over a used status, so a coupon with expired 0 and status 1
        // shows "已過期". Either case shows the overlay; otherwise the overlay is hidden to clear
        // recycled state.
        if (coupon.expired == 0 || coupon.status == 1) {
            holder.statusOverlay.setVisibility(View.VISIBLE);

            if (coupon.expired == 0) {
                holder.actionButton.setText("已過期");
            } else if (coupon.status == 1) {
                holder.actionButton.setText("已使用");
            }
        }else{
            holder.statusOverlay.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public final int getItemCount() {
        return coupons.size();
    }

}
