package app.callbacks;

import android.content.Context;

import app.auth.ActionCallback;

import com.lanvizo.solrito.MemberOfferActivity;

import java.lang.reflect.Type;
import java.util.List;

public final class MemberOfferListCallback implements ActionCallback {
    public final MemberOfferActivity activity;

    public MemberOfferListCallback(final MemberOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailureCallback(String res, Context context) {
        this.activity.adapter.notifyDataSetChanged();
        this.activity.updateEmptyState();
        ((BaseToolbarActivity) context).dismissProgress();
    }

    @Override
    public void onSuccessCallback(String res, Context context) {
        m8.i_2 parser = androidx.activity.e_2.i();
        // The subclass instance carries the List<MemberOffer> element type to the parser.
        Type type = new MemberOfferListType().getType();
        try {
            MemberOfferActivity.applyOffers(activity, (List) parser.c(res, type));
            ((BaseToolbarActivity) context).dismissProgress();
        } catch (final m8.u_2 e) {
            e.printStackTrace();
        }
    }
}
