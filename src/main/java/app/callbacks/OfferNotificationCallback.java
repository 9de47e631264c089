/*
 * Turns a JSON array of MemberOffer into the single offer card of OfferNotificationActivity.
 * onSuccessCallback parses the string with Gson through OfferListTypeToken. It looks up the title,
 * message and photo views, stores them on the activity through its static setters, then reads them
 * back through the getters to fill in the offer. onFailureCallback does nothing, so after a
 * failure the progress dialog stays up. activityContext must be a TitleBarActivity, since the
 * success handler casts it to dismiss the dialog.
 */
package app.callbacks;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.auth.ActionCallback;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvizo.okpay.OfferNotificationActivity;
import com.lanvizo.okpay.TitleBarActivity;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.model.MemberOffer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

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
        Gson parser = new Gson();
        Type type = new OfferListTypeToken().getType();
        new ArrayList();
        try {
            // Only the first element is used. An empty list only dismisses the progress dialog.
            final List list = (List) parser.fromJson(jsonString, type);
            if (list == null || list.isEmpty()) {
                ((TitleBarActivity) activityContext).dismissProgressDialog();
                return;
            }
            OfferNotificationActivity activity = this.activity;
            // The views are looked up again on every success, so the static getters below always
            // return views of this activity.
            OfferNotificationActivity.setTitleView(activity, (TextView) activity.findViewById(R.id.textOfferOneTitle));
            OfferNotificationActivity activity2 = this.activity;
            OfferNotificationActivity.setMessageView(activity2, (TextView) activity2.findViewById(R.id.textOfferOneMsg));
            OfferNotificationActivity activity3 = this.activity;
            OfferNotificationActivity.setPhotoView(activity3, (ImageView) activity3.findViewById(R.id.imgOfferOne));
            OfferNotificationActivity.getTitleView(this.activity).setText(((MemberOffer) list.get(0)).getName());
            OfferNotificationActivity.getMessageView(this.activity).setText(((MemberOffer) list.get(0)).getContent());
            // A null or empty photo URL shows the bundled no-image drawable. Otherwise Glide loads
            // the URL into the photo view asynchronously, so the dialog below can close before the
            // image appears.
            if (TextUtils.isEmpty(((MemberOffer) list.get(0)).getPhotourl())) {
                OfferNotificationActivity.getPhotoView(this.activity).setImageDrawable(ContextCompat.getDrawable(activityContext, R.drawable.no_image_available));
            } else {
                Glide.with(activityContext).load(((MemberOffer) list.get(0)).getPhotourl()).into(OfferNotificationActivity.getPhotoView(this.activity));
            }
            ((TitleBarActivity) activityContext).dismissProgressDialog();
        } catch (JsonSyntaxException e) {
            // Only JsonSyntaxException is caught. The progress is dismissed here as well, and
            // activityContext must be a TitleBarActivity for that cast.
            e.printStackTrace();
            ((TitleBarActivity) activityContext).dismissProgressDialog();
        }
    }
}
