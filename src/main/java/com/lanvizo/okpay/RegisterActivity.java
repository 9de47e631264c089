/*
 * Runs a three-page registration wizard in a ViewPager. RegisterPagerAdapter creates the
 * RegisterFragment, CaptchaFragment and SetPasswordFragment lazily and caches them in activity
 * fields, so every lookup of a position returns the same instance. Each page change swaps the step
 * indicator image, and entering page 1 schedules the captcha fragment's countdown. Back steps one
 * page back before leaving the activity. showNextPage and resendCode are the public ways to move
 * forward, and resendCode advances only on the 200 branch when asked to.
 */
package com.lanvizo.okpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.j0_2;
import androidx.viewpager.widget.ViewPager;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.callback.CaptchaFragment;
import com.lanvizo.okpay.callback.RegisterFragment;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.callback.SetPasswordFragment;
import com.lanvizo.okpay.utils.OkpayUtils;

import wa.b_2;
import wa.d;
import wa.e0_2;

public class RegisterActivity extends BaseActivity {

    private static final String className = RegisterActivity.class.getName();
    /**
     * Drives getCount, the bounds check in getItem, and the last-page check in showNextPage. With
     * 3, the valid positions are 0 to 2.
     */
    private static int pageCount = 3;

    private ImageView stepIndicator;
    private ViewPager viewPager;
    private RegisterFragment stepOneFragment;
    private CaptchaFragment stepTwoFragment;
    private SetPasswordFragment stepThreeFragment;
    private RegisterPagerAdapter pagerAdapter;
    /**
     * Created in onCreate, so resendCode relies on onCreate having run first.
     */
    private UsersApi usersApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        super.onCreate(savedInstanceState);

        titleText.setText(R.string.register_title);
        stepIndicator = (ImageView) findViewById(R.id.step_indicator);

        usersApi = APIClient.getInstance().b(UsersApi.class);

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new RegisterPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                updateStepIndicator(RegisterActivity.this, position);
                if (position == 1) {
                    // getItem(1) returns the cached stepTwoFragment, so the countdown is posted on
                    // the fragment instance the pager holds. Each selection of page 1, including
                    // returning to it with Back, posts the task again after 300 ms.
                    CaptchaFragment fragment = (CaptchaFragment) pagerAdapter.getItem(1);
                    fragment.handler.postDelayed(fragment.countDownTask, 300L);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });
    }

    public static final void start(Activity activity) {
        activity.startActivity(new Intent(activity, RegisterActivity.class));
    }

    @Override
    public void onBackPressed() {
        int currentItem = viewPager.getCurrentItem();
        // Page 0 closes the activity normally. On a later page, Back scrolls to the previous one;
        // for example, page 2 goes to 1, which fires onPageSelected(1) again.
        if (currentItem == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(currentItem - 1, true);
        }
    }

    public final void showNextPage() {
        // The progress dialog is dismissed even when the pager is already on the last page.
        dismissProgressDialog();
        int currentItem = viewPager.getCurrentItem();
        // With pageCount 3, pages 0 and 1 advance by one with a smooth scroll, and page 2 stays
        // put.
        if (currentItem != pageCount - 1) {
            viewPager.setCurrentItem(currentItem + 1, true);
        }
    }

    public final void resendCode(final String mobile, final boolean gotoNextPage) {
        // A null or empty mobile sends nothing and changes no page.
        if (!TextUtils.isEmpty(mobile)) {
            String authHeader = OkpayUtils.getAuthHeader();
            usersApi.getResend(authHeader, mobile)
                    .n(new d<BasicModel>() {
                        @Override
                        public void onResponse(b_2<BasicModel> call, e0_2<BasicModel> response) {
                            switch (response.a.d_3) {
                                case 200:
                                    // With gotoNextPage false, a code can be resent while staying
                                    // on the current page.
                                    if (gotoNextPage) {
                                        showNextPage();
                                    }
                                    break;
                                case 401:
                                    // The inherited resultCallback is copied and null-checked, so
                                    // a 401 with no callback set does nothing.
                                    ResultCallback callback = resultCallback;
                                    if (callback != null) {
                                        handleUnauthorized(callback);
                                    }
                                    break;
                                default:
                                    OkpayUtils.showApiResponseErrorToast(RegisterActivity.this, response);
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(b_2<BasicModel> call, Throwable t) {
                            // A transport failure only shows the alert; the page does not change.
                            OkpayUtils.showNetworkErrorAlert(RegisterActivity.this);
                        }
                    });
        }
    }


    /**
     * Hands the ViewPager the three cached step fragments.
     */
    private final class RegisterPagerAdapter extends j0_2 {
        public RegisterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past the last page return null, and a negative position falls through to
            // the default null.
            if (position > pageCount - 1) {
                return null;
            }

            switch (position) {
                case 0:
                    // Lazy creation plus caching keeps one instance per step, which the countdown
                    // posting in onPageSelected depends on.
                    if (stepOneFragment == null) {
                        stepOneFragment = RegisterFragment.newInstance();
                    }
                    return stepOneFragment;
                case 1:
                    if (stepTwoFragment == null) {
                        stepTwoFragment = CaptchaFragment.newInstance();
                    }
                    return stepTwoFragment;
                case 2:
                    if (stepThreeFragment == null) {
                        stepThreeFragment = SetPasswordFragment.newInstance();
                    }
                    return stepThreeFragment;
                default:
                    return null;
            }
        }
    }

    /**
     * Maps positions 0 to 2 to the three step images; any other position leaves the image
     * unchanged.
     */
    private static void updateStepIndicator(RegisterActivity activity, int position) {
        switch (position) {
            case 0:
                activity.stepIndicator.setImageResource(R.drawable.step_1);
                break;
            case 1:
                activity.stepIndicator.setImageResource(R.drawable.step_2);
                break;
            case 2:
                activity.stepIndicator.setImageResource(R.drawable.step_3);
                break;
        }
    }
}
