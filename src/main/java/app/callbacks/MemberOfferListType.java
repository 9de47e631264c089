package app.callbacks;

import com.lanvizo.solrito.api.model.MemberOffer;

import java.util.List;

/**
 * Empty subclass so List<MemberOffer> stays in its generic superclass signature.
 */
public final class MemberOfferListType extends t8.a_2<List<MemberOffer>> {
}
