/*
 * Binds member offers to cards that show a name, content, collect id and photo. At construction it
 * reads whether the device is a tablet and computes the physical screen diagonal in inches.
 * onBindViewHolder uses both values to pick how many characters of name and content
 * AppUtils.ellipsize keeps. Photos load through Glide, with a placeholder drawable when the offer
 * has no photo URL. The offers list and itemClickListener are public fields set from outside, and
 * every item view shares that one listener.
 */
package app.lottery;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import android.view.LayoutInflater;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.model.MemberOffer;

import app.lottery.holder.MemberOfferViewHolder;
import app.solrito.util.AppUtils;

import java.util.List;

/**
 * <pre>
 *  會員優惠Adapter
 * </pre>
 */
public final class MemberOfferAdapter extends RecyclerView.Adapter {

    // 會員優惠
    public List<MemberOffer> offers;
    // item監聽
    public View.OnClickListener itemClickListener = null;

    /**
     * Used for Glide loads and for looking up the placeholder drawable.
     */
    public Context context;
    public boolean isTablet;
    public double screenDiagonal;

    /**
     * The context must be an Activity; the constructor casts it to reach the window manager, and
     * any other Context throws ClassCastException.
     */
    public MemberOfferAdapter(Context context) {
        this.context = context;

        // Read from a boolean resource, so its value depends on the resource qualifiers matched by
        // the device.
        isTablet = context.getResources().getBoolean(R.bool.isTablet);

        // 取得螢幕對角線尺寸(吋)
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double x = Math.pow((double) width / dm.xdpi, 2);
        double y = Math.pow((double) height / dm.ydpi, 2);
        // Width and height are turned into inches as pixels over dpi, then combined with
        // Pythagoras: 1080 by 1920 pixels at 480 dpi gives 2.25 and 4, so sqrt(5.0625 + 16) is
        // about 4.59 inches.
        screenDiagonal = Math.sqrt(x + y);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_memberoffer, parent, false);
        return new MemberOfferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        MemberOfferViewHolder holder = (MemberOfferViewHolder) viewHolder;
        // 取得優惠
        MemberOffer offer = offers.get(position);
        // 將Adapter中的監聽器 設定給item
        holder.itemView.setOnClickListener(itemClickListener);

        // Tablets and phones use separate size bands; for example, a 4.59-inch phone falls in the
        // 4-to-5 band and keeps 10 name characters and 36 content characters.
        if (isTablet) {
            if (screenDiagonal < 6.0) {
                holder.nameView.setText(AppUtils.ellipsize(offer.getName(), 10));
                holder.contentView.setText(AppUtils.ellipsize(offer.getContent(), 36));
            } else if (screenDiagonal >= 6.0 && screenDiagonal < 7.0) {
                holder.nameView.setText(AppUtils.ellipsize(offer.getName(), 17));
                holder.contentView.setText(AppUtils.ellipsize(offer.getContent(), 65));
            } else if (screenDiagonal >= 7.0 && screenDiagonal < 9.0) {
                holder.nameView.setText(AppUtils.ellipsize(offer.getName(), 25));
                holder.contentView.setText(AppUtils.ellipsize(offer.getContent(), 140));
            } else if (screenDiagonal >= 9.0) {
                holder.nameView.setText(AppUtils.ellipsize(offer.getName(), 35));
                holder.contentView.setText(AppUtils.ellipsize(offer.getContent(), 160));
            }
        } else {
            // The phone bands from 4 to 6 inches share the same limits, and a tablet under 6
            // inches gets those limits too.
            if (screenDiagonal < 4.0) {
                holder.nameView.setText(AppUtils.ellipsize(offer.getName(), 6));
                holder.contentView.setText(AppUtils.ellipsize(offer.getContent(), 18));
            } else if (screenDiagonal >= 4.0 && screenDiagonal < 5.0) {
                holder.nameView.setText(AppUtils.ellipsize(offer.getName(), 10));
                holder.contentView.setText(AppUtils.ellipsize(offer.getContent(), 36));
            } else if (screenDiagonal >= 5.0 && screenDiagonal < 6.0) {
                holder.nameView.setText(AppUtils.ellipsize(offer.getName(), 10));
                holder.contentView.setText(AppUtils.ellipsize(offer.getContent(), 36));
            } else if (screenDiagonal >= 6.0) {
                holder.nameView.setText(AppUtils.ellipsize(offer.getName(), 17));
                holder.contentView.setText(AppUtils.ellipsize(offer.getContent(), 65));
            }
        }

        holder.collectIdView.setText(offer.getCollectid());
        // A null or empty URL shows the bundled placeholder instead of calling Glide.
        if (TextUtils.isEmpty(offer.getPhotourl())) {
            holder.photoView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_image_available));
        } else {
            Glide.with(context)
                    .load(offer.getPhotourl())
                    .into(holder.photoView);
        }
    }

    @Override
    public int getItemCount() {
        // offers is not set by the constructor, so it must be assigned before the RecyclerView
        // asks for the count.
        return offers.size();
    }
}
