package app.callbacks;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.MyCouponListActivity;
import com.lanvizo.solrito.api.model.BasicModel;

import java.lang.reflect.Type;
import java.util.List;

public final class CouponListCallback implements wa.d<BasicModel> {
    private final MyCouponListActivity activity;

    @Override
    public final void onFailure(wa.b_2<BasicModel> call, Throwable throwable) {
        this.activity.dismissProgress();
        // Every failure shows the no-network dialog, whatever the cause.
        AppUtils.showNoNetworkDialog(this.activity);
    }

    @Override
    public final void onResponse(wa.b_2<BasicModel> call, wa.e0_2<BasicModel> response) {
        if (response.a.d_3 == 200) {
            // Items hold the encrypted coupon list; the decrypted text is parsed into a List of
            // Coupon.
            String ctext = AppUtils.decrypt(response.b.items.toString());
            this.activity.dismissProgress();
            m8.i_2 parser = new m8.j_2().a();
            try {
                MyCouponListActivity myCouponListActivity = this.activity;
                Type type = (new CouponListTypeToken()).getType();
                myCouponListActivity.coupons = (List) parser.c(ctext, type);
                // Filtering runs only after a successful parse; on a parse error the previous list
                // is kept.
                this.activity.filterCoupons(true);
            } catch (m8.u_2 e) {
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
