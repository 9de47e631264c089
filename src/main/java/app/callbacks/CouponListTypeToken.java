package app.callbacks;

import com.lanvizo.solrito.api.model.Coupon;

import java.util.List;

import t8.a_2;

/**
 * Subclassing keeps List<Coupon> in the generic superclass despite erasure; CouponListCallback
 * parses with it.
 */
public final class CouponListTypeToken extends a_2<List<Coupon>> {
}
