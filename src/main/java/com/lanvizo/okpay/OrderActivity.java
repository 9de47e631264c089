/*
 * Shows the user's orders in a ViewPager whose OrderPagerAdapter holds a single OrderListFragment;
 * other screens open it through startOrderActivity. Page titles come from a fixed array of string
 * ids indexed by page position.
 */
package com.lanvizo.okpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lanvizo.okpay.adapter.FragmentListAdapter;
import com.lanvizo.okpay.callback.OrderListFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends TitleBarActivity {

    private static final String pointActivityName = PointActivity.class.getName();

    public static final void startOrderActivity(final Activity from) {
        final Intent i = new Intent(from, OrderActivity.class);
        from.startActivity(i);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and titleText, inherited from TitleBarActivity,
        // is used only after that call.
        this.setContentView(R.layout.activity_order);
        super.onCreate(savedInstanceState);

        this.titleText.setText(R.string.my_order);

        this.viewPager = (ViewPager) this.findViewById(R.id.fragment_viewpager);

        final List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(OrderListFragment.newInstance());

        final OrderPagerAdapter pagerAdapter = new OrderPagerAdapter(this.getSupportFragmentManager(), fragments);
        this.viewPager.setAdapter(pagerAdapter);
    }

    /** The view pager */
    private ViewPager viewPager;

    public final class OrderPagerAdapter extends FragmentListAdapter {
        /**
         * There are three title ids for the one fragment added; a position of 3 or more would
         * throw ArrayIndexOutOfBoundsException.
         */
        private final int[] titleIds = {R.string.regular_item, R.string.exchange_record, R.string.product_volume};

        private OrderPagerAdapter(final FragmentManager fm, final List<Fragment> fragments) {
            super(fm, fragments);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return OrderActivity.this.getString(titleIds[position]);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
        super.onClick(v);
    }
}
