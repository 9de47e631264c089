/*
 * Follows page changes of the registration pager, swapping the step indicator image for pages 0 to
 * 2 and ignoring any other position. Selecting page 1 also starts the captcha page's countdown
 * after 300 ms and sets its phone to AppUtils.account.
 */
package com.lanvizo.solrito;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.auth.CaptchaFragment;
import app.solrito.util.AppUtils;

public final class RegisterPageListener implements ViewPager.OnPageChangeListener {
    public final RegisterActivity registerActivity;

    public RegisterPageListener(RegisterActivity registerActivity) {
        this.registerActivity = registerActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        ImageView indicator;
        int imageRes;
        switch(position) {
            case 0:
                indicator = this.registerActivity.stepIndicator;
                imageRes = R.drawable.img_register_step1;
                break;
            case 1:
                indicator = this.registerActivity.stepIndicator;
                imageRes = R.drawable.img_register_step2;
                break;
            case 2:
                indicator = this.registerActivity.stepIndicator;
                imageRes = R.drawable.img_register_step3;
                break;
            default:
                // Positions past 2 return here, before either the image or the captcha page is
                // touched.
                return;
        }

        indicator.setImageResource(imageRes);
        if (position == 1) {
            // getItem(1) is cast directly, so the adapter's second page must be a CaptchaFragment.
            CaptchaFragment page = (CaptchaFragment)this.registerActivity.pagerAdapter.getItem(1);
            page.handler.postDelayed(page.countdownRunnable, 300L);
            page.phone = AppUtils.account;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
