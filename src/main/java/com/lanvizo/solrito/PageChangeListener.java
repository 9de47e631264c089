/*
 * Implements the ViewPager page-change listener with all three methods empty, so registering it
 * leaves paging unchanged.
 */
package com.lanvizo.solrito;

import androidx.viewpager.widget.ViewPager;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public final void onPageSelected(int i) {
    }
}
