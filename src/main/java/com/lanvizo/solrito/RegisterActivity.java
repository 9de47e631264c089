/*
 * Runs registration as three ViewPager pages: RegisterFragment, then CaptchaFragment created with
 * source "mobile_reg", then SetPasswordFragment. goNextPage dismisses the progress indicator and
 * moves forward one page, stopping at the last. Back steps one page back and leaves the activity
 * only from the first page. Page changes go to RegisterPageListener, and usersApi is created once
 * in onCreate and kept in a public field.
 */
package com.lanvizo.solrito;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.auth.CaptchaFragment;
import app.auth.RegisterFragment;
import app.auth.SetPasswordFragment;
import app.callbacks.BaseToolbarActivity;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;

public class RegisterActivity extends BaseToolbarActivity {

  public static final int defaultId = 0;

  public RegisterPagerAdapter pagerAdapter;
  public UsersApi usersApi;
  public ViewPager pager;
  public CaptchaFragment secondFragment;
  public RegisterFragment firstFragment;
  public SetPasswordFragment thirdFragment;
  public ImageView stepIndicator;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_register);
    super.onCreate(savedInstanceState);

    titleView.setText(R.string.register_title);
    stepIndicator = findViewById(R.id.step_indicator);
    usersApi = APIClient.getInstance().create(UsersApi.class);
    pager = findViewById(R.id.pager);
    pagerAdapter = new RegisterPagerAdapter(getSupportFragmentManager());
    pager.setAdapter(pagerAdapter);
    pager.addOnPageChangeListener(new RegisterPageListener(this));
  }

  public final void goNextPage() {
    this.dismissProgress();
    int currentItem = this.pager.getCurrentItem();
    // Index 2 is the last of the adapter's three pages, so goNextPage does nothing further there
    // apart from dismissing progress.
    if (currentItem != 2) {
      this.pager.setCurrentItem(currentItem + 1, true);
    }
  }

  @Override
  public final void onBackPressed() {
    if (this.pager.getCurrentItem() == 0) {
      super.onBackPressed();
      return;
    }
    // On page 1 or 2, back moves to the previous page with animation instead of closing the
    // activity.
    this.pager.setCurrentItem(this.pager.getCurrentItem() - 1, true);
  }

  public final class RegisterPagerAdapter extends FragmentStatePagerAdapter {

    public RegisterPagerAdapter(FragmentManager fm) {
      super(fm, 1);
    }

    @Override
    public final int getCount() {
      return 3;
    }

    @Override
    public final Fragment getItem(int position) {
      // Positions above 2 return null, and so do any others that are not 0, 1 or 2.
      if (position > 2) {
        return null;
      }
      // Each fragment is cached in its field, so repeated getItem calls for a position return the
      // same instance.
      switch (position) {
        default:
          return null;
        case 2:
          if (thirdFragment == null) {
            thirdFragment = new SetPasswordFragment();
          }
          return thirdFragment;
        case 1:
          if (secondFragment == null) {
            CaptchaFragment fragment = new CaptchaFragment();
            Bundle bundle = new Bundle();
            // SOURCE is set only when the captcha fragment is first created; a cached instance
            // keeps the arguments it already has.
            bundle.putString("SOURCE", "mobile_reg");
            fragment.setArguments(bundle);
            secondFragment = fragment;
          }
          return secondFragment;
        case 0:
          if (firstFragment == null) {
            firstFragment = new RegisterFragment();
          }
          return firstFragment;
      }
    }
  }
}
