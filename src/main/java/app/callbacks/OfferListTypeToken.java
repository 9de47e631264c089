package app.callbacks;

import com.lanvizo.solrito.api.model.MemberOffer;

import java.util.List;

/**
 * A named subclass, so List<MemberOffer> stays in its generic superclass signature for getType().
 */
public final class OfferListTypeToken extends t8.a_2<List<MemberOffer>> {
}
