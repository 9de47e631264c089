/*
 * Login and registration screen. A tab bar drives a MyViewPager over five pages: login, register,
 * captcha, set password and web domain. Facebook login results come back through onActivityResult,
 * are forwarded to callbackManager, and are handled by FacebookLoginCallback. loginWithAccount
 * then posts an encrypted JSON login to UsersApi and hands the reply to ProfileFetchCallback. Each
 * creation starts by logging out of Facebook.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.widget.MyViewPager;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.tabs.TabLayout;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.CaptchaFragment;
import app.auth.LoginFragment;
import app.auth.RegisterFragment;
import app.auth.SetPasswordFragment;
import app.auth.WebDomainFragment;
import app.callbacks.BaseProgressActivity;
import app.callbacks.ProfileFetchCallback;
import app.lottery.FragmentListPagerAdapter;
import app.solrito.util.AppUtils;

public class LoginRegisterActivity extends BaseProgressActivity implements View.OnClickListener {
    public static final int INITIAL_VALUE = 0;
    /**
     * This is the pager index shown when any tab other than the first is selected. It starts at 1,
     * the RegisterFragment page.
     */
    public int currentTab = 1;
    public final CallbackManager callbackManager = CallbackManager.Factory.create();
    public final List<String> readPermissions = Arrays.asList("email", "public_profile");
    /**
     * Built during field initialization with this activity, and used to receive the Facebook login
     * outcome.
     */
    public final FacebookLoginCallback fbLoginCallback = new FacebookLoginCallback(this);
    public MyViewPager viewPager;
    /**
     * Not assigned in this file. onDestroy null-checks it before unregistering.
     */
    public LoginButton facebookLoginButton;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear) {
            onBackPressed();
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                // Tab 0 always shows page 0. Any other tab shows currentTab. For example, with
                // currentTab set to 2, selecting the second tab shows CaptchaFragment.
                if (i != 0) {
                    // Passing false jumps to the page without a smooth-scroll animation.
                    viewPager.setCurrentItem(currentTab, false);
                } else {
                    viewPager.setCurrentItem(0, false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager = (MyViewPager) findViewById(R.id.fragment_viewpager);
        // The insertion order fixes the page indexes used by the tab logic: 0 login, 1 register, 2
        // captcha, 3 set password, 4 web domain.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new LoginFragment());

        fragments.add(new RegisterFragment());
        fragments.add(new CaptchaFragment());
        fragments.add(new SetPasswordFragment());
        fragments.add(new WebDomainFragment());

        FragmentListPagerAdapter pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        findViewById(R.id.clear).setOnClickListener(this);
        // Clears any existing Facebook session, so a login from this screen starts signed out.
        LoginManager.getInstance().logOut();
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the Facebook SDK match the result to its pending login and call the
        // registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public final void onResume() {
        super.onResume();
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregisters the login button from callbackManager when the screen is destroyed, if a
        // button was ever set.
        LoginButton button = this.facebookLoginButton;
        if (button != null) {
            button.unregisterCallback(callbackManager);
        }
    }

    /**
     * Builds a JSON object with the account, the code taken from AppUtils.userName and, if stored,
     * the FCM token. It encrypts the JSON text and posts it asynchronously with a basic auth
     * header. If building the JSON fails, it logs out of Facebook and returns before showing
     * progress or sending anything.
     */
    public static void loginWithAccount(LoginRegisterActivity loginRegisterActivity, String account) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("account", account);
            jSONObject.put("code", AppUtils.userName);
            String preference = AppUtils.getPreference(loginRegisterActivity, "fcm_token");
            // A missing or empty stored token leaves the fcm_token key out of the request
            // entirely.
            if (!TextUtils.isEmpty(preference)) {
                jSONObject.put("fcm_token", preference);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LoginManager.getInstance().logOut();
            return;
        }
        loginRegisterActivity.showProgress();
        String authHeader = AppUtils.getBasicAuthHeader();
        // The request body is the encrypted form of the JSON text, not the plain JSON.
        String encodedBody = AppUtils.encrypt(jSONObject.toString());
        // wraps the encoded payload as a JSON request body
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encodedBody);
        // enqueue runs the call off the main thread. ProfileFetchCallback receives both the
        // response and the account that was sent.
        APIClient.getInstance().create(UsersApi.class)
                .postFbLogin(authHeader, body)
                .enqueue(new ProfileFetchCallback(loginRegisterActivity, account));
    }
}
