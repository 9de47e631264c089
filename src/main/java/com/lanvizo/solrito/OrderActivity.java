/*
 * Shows the user's orders in a ViewPager whose pages are fragments held by OrderPagerAdapter, with
 * page titles taken from string resources by position. Other screens open it through
 * startOrderActivity.
 */
package com.lanvizo.solrito;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.auth.OrderListFragment;
import app.callbacks.BaseToolbarActivity;
import app.lottery.FragmentListPagerAdapter;

import java.util.ArrayList;

public class OrderActivity extends BaseToolbarActivity {
    public ViewPager viewPager;

    /**
     * Starts this screen from any activity with a plain intent that carries no extras.
     */
    public static final void startOrderActivity(final Activity from) {
        final Intent i = new Intent(from, OrderActivity.class);
        from.startActivity(i);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and titleView from the base class is used only
        // after that call.
        setContentView(R.layout.activity_order);
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.my_order);
        viewPager = (ViewPager) findViewById(R.id.fragment_viewpager);
        // The list holds a single OrderListFragment, created with both of its arguments set to
        // null.
        ArrayList<Fragment> list = new ArrayList<>();
        {
            Fragment fragment = new OrderListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("param1", null);
            bundle.putString("param2", null);
            fragment.setArguments(bundle);
            list.add(fragment);
        }
        OrderPagerAdapter pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
        super.onClick(v);
    }

    public final class OrderPagerAdapter extends FragmentListPagerAdapter {
        /**
         * Indexed by page position: 0 gives regular_item, 1 exchange_record and 2 product_volume;
         * a position of 3 or more throws ArrayIndexOutOfBoundsException.
         */
        public final int[] pageTitleIds = new int[]{R.string.regular_item, R.string.exchange_record, R.string.product_volume};

        public OrderPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm, fragments);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return OrderActivity.this.getString(pageTitleIds[position]);
        }
    }
}
