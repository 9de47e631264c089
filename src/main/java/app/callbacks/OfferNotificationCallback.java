package app.callbacks;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.auth.ActionCallback;

import com.bumptech.glide.Glide;
import com.lanvizo.solrito.OfferNotificationActivity;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.model.MemberOffer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the first offer from the JSON list in the activity's title, message and image views.
 */
public final class OfferNotificationCallback implements ActionCallback {

    public final OfferNotificationActivity activity;

    public OfferNotificationCallback(OfferNotificationActivity activity) {
        this.activity = activity;
    }

    @Override // app.auth.ActionCallback
    public final void onFailureCallback(String jsonString, Context activityContext) {
    }

    @Override // app.auth.ActionCallback
    public final void onSuccessCallback(String jsonString, Context activityContext) {
        m8.i_2 parser = androidx.activity.e_2.i();
        Type type = new OfferListTypeToken().getType();
        new ArrayList();
        try {
            // Only the first element is used. The list must have at least one element, or get(0)
            // throws.
            final List list = (List) parser.c(jsonString, type);
            OfferNotificationActivity activity = this.activity;
            activity.subtitleView = (TextView) activity.findViewById(R.id.textOfferOneTitle);
            OfferNotificationActivity activity2 = this.activity;
            activity2.detailView = (TextView) activity2.findViewById(R.id.textOfferOneMsg);
            OfferNotificationActivity activity3 = this.activity;
            activity3.iconView = (ImageView) activity3.findViewById(R.id.imgOfferOne);
            this.activity.subtitleView.setText(((MemberOffer) list.get(0)).getName());
            this.activity.detailView.setText(((MemberOffer) list.get(0)).getContent());
            // An empty photo URL shows the bundled no-image drawable. Otherwise Glide loads the
            // URL into the icon view.
            if (TextUtils.isEmpty(((MemberOffer) list.get(0)).getPhotourl())) {
                this.activity.iconView.setImageDrawable(c0.a_2.d(activityContext, R.drawable.no_image_available));
            } else {
                Glide.c(activityContext).g(activityContext).load(((MemberOffer) list.get(0)).getPhotourl()).into(this.activity.iconView);
            }
            ((BaseToolbarActivity) activityContext).dismissProgress();
        } catch (m8.u_2 e) {
            // Only m8.u_2 is caught. The progress is dismissed only on the success path, and
            // activityContext must be a BaseToolbarActivity for that cast.
            e.printStackTrace();
        }
    }
}
