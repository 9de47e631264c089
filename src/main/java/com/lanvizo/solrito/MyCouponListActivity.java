/*
 * Loads the member's coupons once in onCreate and splits them into two tabs on the device. The
 * request posts code and account, encrypted, with the basic-auth header, and filterCoupons
 * rebuilds the adapter's list from coupons for whichever tab is chosen. The tabs and the row
 * buttons, through adapter.clickListener, all send their taps to onClick.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.BaseToolbarActivity;
import app.callbacks.CouponListCallback;
import app.lottery.CouponAdapter;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.api.model.Coupon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ui.EmptyViewHelper;

/**
 * The member's coupons (api/ec/couponList), usable ones and used or expired ones on two tabs. A
 * usable coupon's button opens its barcode.
 */
public class MyCouponListActivity extends BaseToolbarActivity {
    /** Every coupon the server sent; the adapter holds the ones of the chosen tab. */
    public List<Coupon> coupons = new ArrayList<>();
    public CouponAdapter adapter;
    public TextView usableTab;
    public TextView usedTab;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_coupon_list);
        super.onCreate(savedInstanceState);
        titleView.setText("我的優惠券");
        EmptyViewHelper.showEmptyMessage(getWindow().getDecorView(), "目前沒有優惠券");

        usableTab = findViewById(R.id.tv_usable);
        usedTab = findViewById(R.id.tv_used);
        usableTab.setOnClickListener(this);
        usedTab.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CouponAdapter(this);
        // Starts empty so the list can be drawn before the answer comes back.
        adapter.coupons = new ArrayList<>();
        // Row button taps come back to onClick, carrying the row position as the view's tag.
        adapter.clickListener = this;
        recyclerView.setAdapter(adapter);

        JSONObject postItems = new JSONObject();
        try {
            postItems.put("code", AppUtils.userName);
            postItems.put("account", AppUtils.account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgress();
        APIClient.getInstance().create(UsersApi.class)
                .getCouponList(AppUtils.getBasicAuthHeader(), AppUtils.encrypt(postItems.toString()))
                .enqueue(new CouponListCallback(this));
    }

    /** A coupon is usable while it has not expired (expired != 0) and is not used (status != 1). */
    public final void filterCoupons(boolean usable) {
        List<Coupon> shown = new ArrayList<>();
        for (Coupon coupon : coupons) {
            // Comparing with usable lets one loop serve both tabs: expired 1 with status 0 passes
            // for the usable tab, while status 1 or expired 0 passes only for the used tab.
            if ((coupon.expired != 0 && coupon.status != 1) == usable) {
                shown.add(coupon);
            }
        }
        adapter.coupons = shown;
        adapter.notifyDataSetChanged();
        // The chosen tab takes the button color and the other tab the off color.
        usableTab.setTextColor(getResources().getColor(usable ? R.color.feat_button : R.color.feat_tab_off));
        usedTab.setTextColor(getResources().getColor(usable ? R.color.feat_tab_off : R.color.feat_button));
        // Follows the shown list rather than coupons, so a tab with nothing in it shows the empty
        // message even when the other tab has coupons.
        EmptyViewHelper.emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.equals(usableTab) || v.equals(usedTab)) {
            filterCoupons(v.equals(usableTab));
        } else if (v.getTag() instanceof Integer) {
            // The tag indexes adapter.coupons, the current tab's list, not the full coupons list.
            Coupon coupon = adapter.coupons.get((Integer) v.getTag());
            // The same test as filterCoupons, so tapping the button of a used or expired coupon
            // opens nothing.
            if (coupon.expired != 0 && coupon.status != 1) {
                startActivity(new Intent(this, CouponBarcodeActivity.class).putExtra("data", coupon));
            }
        }
    }
}
