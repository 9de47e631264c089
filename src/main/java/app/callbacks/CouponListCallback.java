/*
 * Retrofit callback that loads the coupon list. On HTTP 200 it decrypts the items string,
 * deserializes it with Gson into a List<Coupon> through CouponListTypeToken, stores it on the
 * activity and calls filterCoupons(true). Other codes go to AppUtils.showResponseMessage, and
 * failures go to the no-network dialog.
 */
package app.callbacks;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.MyCouponListActivity;
import com.lanvizo.solrito.api.model.BasicModel;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CouponListCallback implements Callback<BasicModel> {
    private final MyCouponListActivity activity;

    @Override
    public final void onFailure(Call<BasicModel> call, Throwable throwable) {
        this.activity.dismissProgress();
        AppUtils.showNoNetworkDialog(this.activity);
    }

    @Override
    public final void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        if (response.raw().code() == 200) {
            String ctext = AppUtils.decrypt(response.body().items.toString());
            this.activity.dismissProgress();
            Gson parser = new GsonBuilder().create();
            try {
                MyCouponListActivity myCouponListActivity = this.activity;
                // A TypeToken subclass keeps the generic List<Coupon> type at runtime, which a
                // plain List.class would lose, so Gson builds Coupon objects rather than maps.
                Type type = (new CouponListTypeToken()).getType();
                myCouponListActivity.coupons = (List) parser.fromJson(ctext, type);
                this.activity.filterCoupons(true);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else {
            this.activity.dismissProgress();
            AppUtils.showResponseMessage(this.activity, response);
        }
    }

    public CouponListCallback(MyCouponListActivity activity) {
        this.activity = activity;
    }
}
