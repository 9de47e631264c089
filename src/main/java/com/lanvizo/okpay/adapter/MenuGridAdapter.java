/*
 * Grid adapter for the main menu. Each cell shows the label in items at its position and an icon
 * chosen by position.
 */
package com.lanvizo.okpay.adapter;

import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.R;
import com.lanvizo.okpay.viewholder.BaseViewHolder;

public final class MenuGridAdapter extends BaseGridAdapter {

    public MenuGridAdapter(String[] list) {
        super(list);
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        final BaseViewHolder holder = (BaseViewHolder) viewHolder;

        int iconId = R.drawable.ico_okpaylogo;
        // Positions 1 to 9 each have their own icon, for example 4 gives ico_coupon. Position 0,
        // and any position past 9, keep the default ico_okpaylogo. Icons follow the order of
        // items, so reordering the labels needs the same change here.
        switch (position) {
            case 1:
                iconId = R.drawable.ico_mylist;
                break;
            case 2:
                iconId = R.drawable.ico_vipcard;
                break;
            case 3:
                iconId = R.drawable.ico_menu_favorite_resize;
                break;
            case 4:
                iconId = R.drawable.ico_coupon;
                break;
            case 5:

                iconId = R.drawable.ico_menu_offer;
                break;
            case 6:
                iconId = R.drawable.ico_einvoice;
                break;

            case 7:

                iconId = R.drawable.icon_basic;
                break;
            case 8:
                iconId = R.drawable.oknet;
                break;
            case 9:
                iconId = R.drawable.ico_setting;
                break;
            default:
                break;
        }

        holder.imageView.setImageResource(iconId);
        // The text color is set on every bind because holders are recycled.
        holder.nameText.setTextColor(Color.BLACK);
        holder.nameText.setText(items[position]);
    }

    @Override
    public final int getItemCount() {
        return items.length;
    }

}
