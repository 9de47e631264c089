/*
 * Captures the List<Coupon> generic type so Gson can deserialize the coupon list in
 * CouponListCallback.
 */
package app.callbacks;

import com.lanvizo.solrito.api.model.Coupon;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public final class CouponListTypeToken extends TypeToken<List<Coupon>> {
}
