package app.lottery.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.solrito.R;

/**
 * The holder of one offer row (item_memberoffer); the hidden collect id is what
 * MemberOfferActivity reads when the row is tapped.
 */
public class MemberOfferViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView contentView;
    public TextView collectIdView;
    public ImageView photoView;

    public MemberOfferViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.textOfferTitle);
        contentView = itemView.findViewById(R.id.textOfferContent);
        collectIdView = itemView.findViewById(R.id.textCollectid);
        photoView = itemView.findViewById(R.id.imgOffer);
    }
}
