/*
 * Lists member offers with a name, content text, an id and a photo. The constructor works out once
 * whether the device is a tablet and the screen diagonal in inches. Each bind uses those two
 * values to pick character limits for name and content, which it passes to OkpayUtils.getSubString
 * with an "..." suffix. Bigger screens get longer limits.
 */
package com.lanvizo.okpay.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.api.model.MemberOffer;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.lanvizo.okpay.viewholder.MemberOfferViewHolder;

import java.util.List;

public final class MemberOfferAdapter extends RecyclerView.Adapter {
    /**
     * Starts null, and getItemCount calls size() on it directly, so it must be set before the
     * adapter is attached to a RecyclerView.
     */
    public List<MemberOffer> offers;
    private Context context;
    /**
     * Attached to each row's view at bind time, so a change takes effect as rows are rebound; null
     * leaves rows without a click handler.
     */
    public View.OnClickListener itemClickListener = null;
    private double screemInches;
    private boolean isTablet;

    public MemberOfferAdapter(Context ctx) {
        this.context = ctx;
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Diagonal from each axis's pixel count divided by its density. For example, 1080 by 1920
        // pixels at 480 dpi gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16) is about 4.59, so a
        // phone uses the limits of 10 and 36 characters.
        screemInches = Math.sqrt(Math.pow((double)width/metrics.xdpi,2)+Math.pow((double)height/metrics.ydpi,2));
    }

    @Override
    public final int getItemCount() {
        return offers.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_memberoffer, parent, false);
        return new MemberOfferViewHolder(view);
    }
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        MemberOfferViewHolder vh = (MemberOfferViewHolder) holder;
        MemberOffer offer = offers.get(position);
        vh.itemView.setOnClickListener(itemClickListener);
        // Limits for name/content: phones below 4 inches 6/18, 4 to 6 inches 10/36, 6 and up
        // 17/65; tablets below 6 inches 10/36, 6 to 7 inches 17/65, 7 to 9 inches 25/140, 9 and up
        // 35/160.
        if(!isTablet){
            if(this.screemInches<4.0){//4吋
                vh.nameView.setText(OkpayUtils.getSubString(offer.getName(), (6 *1),"..."));
                vh.contentView.setText(OkpayUtils.getSubString(offer.getContent(), (18 *1),"..."));
            }else if(this.screemInches>=4.0 && this.screemInches<5.0){//5吋
                vh.nameView.setText(OkpayUtils.getSubString(offer.getName(), (10 *1),"..."));
                vh.contentView.setText(OkpayUtils.getSubString(offer.getContent(), (36 *1),"..."));
            }else if(this.screemInches>=5.0 && this.screemInches<6.0){//5吋
                vh.nameView.setText(OkpayUtils.getSubString(offer.getName(), (10 *1),"..."));
                vh.contentView.setText(OkpayUtils.getSubString(offer.getContent(), (36 *1),"..."));
            }else if(this.screemInches>=6.0){//6吋
                vh.nameView.setText(OkpayUtils.getSubString(offer.getName(), (17 *1),"..."));
                vh.contentView.setText(OkpayUtils.getSubString(offer.getContent(), (65 *1),"..."));
            }
        }else{
            if(this.screemInches<6.0){//6吋
                vh.nameView.setText(OkpayUtils.getSubString(offer.getName(), (10 *1),"..."));
                vh.contentView.setText(OkpayUtils.getSubString(offer.getContent(), (36 *1),"..."));
            }else if(this.screemInches>=6.0 && this.screemInches<7.0){//7吋
                vh.nameView.setText(OkpayUtils.getSubString(offer.getName(), (17 *1),"..."));
                vh.contentView.setText(OkpayUtils.getSubString(offer.getContent(), (65 *1),"..."));
            }else if(this.screemInches>=7.0 && this.screemInches<9.0){//9吋
                vh.nameView.setText(OkpayUtils.getSubString(offer.getName(), (25 *1),"..."));
                vh.contentView.setText(OkpayUtils.getSubString(offer.getContent(), (140 *1),"..."));
            }else if(this.screemInches>=9.0){
                vh.nameView.setText(OkpayUtils.getSubString(offer.getName(), (35 *1),"..."));
                vh.contentView.setText(OkpayUtils.getSubString(offer.getContent(), (160 *1),"..."));
            }
        }
        vh.collectIdView.setText(offer.getCollectid());
        // A null or empty URL shows the no_image_available drawable; otherwise Glide loads the
        // photo into the row's image view.
        if(TextUtils.isEmpty(offer.getPhotourl())) {
            vh.imageView.setImageDrawable(c0.a_2.d(context,R.drawable.no_image_available));
        }else{
            Glide.with(context).load(offer.getPhotourl()).into(vh.imageView);
        }
    }
}
