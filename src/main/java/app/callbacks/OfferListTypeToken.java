/*
 * Gson type token carrying List<MemberOffer>, a generic type a plain class literal cannot express.
 */
package app.callbacks;

import com.lanvizo.solrito.api.model.MemberOffer;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public final class OfferListTypeToken extends TypeToken<List<MemberOffer>> {
}
