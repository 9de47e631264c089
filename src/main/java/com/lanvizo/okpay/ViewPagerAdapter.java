/*
 * Pager adapter over a fixed list of ready-made views. Each page's view is added to the container
 * when the page is shown and removed when it is dropped, and the view itself serves as the page
 * key.
 */
package com.lanvizo.okpay;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public final class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object o) {
        container.removeView((View) o);
    }

    @Override
    public final int getCount() {
        return views.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The view must have no parent at this point, or addView throws.
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
