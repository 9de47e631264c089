/*
 * Prize-record screen with three tabs backed by TicketTabPagerAdapter. Each tab gets a custom view
 * from createTabView whose img_title marker is hidden, and the first tab's marker is then shown.
 * The tab listener moves the pager and shows the marker only on the selected tab.
 */
package com.lanvizo.solrito;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.callbacks.BaseToolbarActivity;

import app.lottery.TicketTabPagerAdapter;

/**
 * 中獎紀錄
 *
 */
public class ActiveObtainActivity extends BaseToolbarActivity {

    public TabLayout tabLayout = null;
    public ViewPager viewPager = null;

    public static final int DEFAULT_TAB = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_obtain);
        super.onCreate(savedInstanceState);
        titleView.setText("中獎紀錄");
        tabLayout =  findViewById(R.id.tl_ac_obtain);
        viewPager =  findViewById(R.id.vp_obtain);

        // The tabs used below exist only once the adapter is set, because setupWithViewPager makes
        // the TabLayout rebuild its tabs from the pager's adapter; at least three pages are
        // assumed.
        tabLayout.setupWithViewPager(viewPager);
        TicketTabPagerAdapter adapter = new TicketTabPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.setCustomView(createTabView(0));
        // The first tab starts marked by hand, since the listener added below does not fire for
        // the initial selection.
        tabLayout.getTabAt(0).getCustomView().findViewById(R.id.img_title).setVisibility(View.VISIBLE);

        tab = tabLayout.getTabAt(1);
        tab.setCustomView(createTabView(1));
        tab = tabLayout.getTabAt(2);
        tab.setCustomView(createTabView(2));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step when a tab is tapped; the marker follows the selection.
                viewPager.setCurrentItem(tab.getPosition());
                tab.getCustomView().findViewById(R.id.img_title).setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.img_title).setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * create tab
     *
     * @param index Tab position.
     */
    public final View createTabView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
        TextView textView = (TextView) view.findViewById(R.id.txt_title);
        // index 0 is not-obtained, 1 obtained and 2 expired; an index above 2 throws
        // ArrayIndexOutOfBoundsException.
        int[] texts = new int[] { R.string.tab_not_obtain, R.string.tab_obtained, R.string.tab_is_expired };
        textView.setText(texts[index]);
        (view.findViewById(R.id.img_title)).setVisibility(View.GONE);
        return view;
    }
}
