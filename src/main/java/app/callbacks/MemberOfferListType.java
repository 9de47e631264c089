/*
 * Captures List<MemberOffer> as a runtime Type so Gson can build typed lists.
 */
package app.callbacks;

import com.lanvizo.solrito.api.model.MemberOffer;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public final class MemberOfferListType extends TypeToken<List<MemberOffer>> {
}
