/*
 * Turns the member-offer list reply into screen updates for MemberOfferActivity. A success parses
 * the JSON into a List<MemberOffer> and hands it to applyOffers. Malformed JSON falls to the
 * failure path, which refreshes the adapter with its current data and updates the empty-state
 * view. Both paths dismiss progress through the context, which must be a BaseToolbarActivity or
 * the cast fails.
 */
package app.callbacks;

import android.content.Context;

import app.auth.ActionCallback;

import com.lanvizo.solrito.MemberOfferActivity;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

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
        Gson parser = new Gson();
        Type type = new MemberOfferListType().getType();
        try {
            MemberOfferActivity.applyOffers(activity, (List) parser.fromJson(res, type));
            ((BaseToolbarActivity) context).dismissProgress();
        } catch (final JsonSyntaxException e) {
            e.printStackTrace();
            onFailureCallback(res, context);
        }
    }
}
