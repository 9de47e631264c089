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

import fbinternal.FbCallbackManager;
import fblogin.FbLoginManager;

import http.HttpBody;
import http.HttpMediaType;
import http.RequestBodies;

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
     * This starts at 1, the RegisterFragment index. The second tab shows whichever page currentTab
     * holds.
     */
    public int currentTab = 1;
    public final FbCallbackManager callbackManager = new FbCallbackManager();
    public final List<String> readPermissions = Arrays.asList("email", "public_profile");
    public final FacebookLoginCallback fbLoginCallback = new FacebookLoginCallback();
    public MyViewPager viewPager;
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
                if (i != 0) {
                    // Any tab other than 0 jumps to currentTab, not to the tab's own position.
                    // Switches happen without animation.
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
        // Insertion order fixes the page indexes: 0 login, 1 register, 2 captcha, 3 set password,
        // 4 web domain.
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
        // Any existing Facebook session is cleared each time this screen is created, so login
        // starts without one.
        FbLoginManager.getInstance().logOut();
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to callbackManager so the Facebook login flow receives its
        // activity result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public final void onResume() {
        super.onResume();
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
        LoginButton button = this.facebookLoginButton;
        if (button != null) {
            // This only runs when a login button has been assigned.
            button.f(callbackManager);
        }
    }

    /**
     * The body carries "account", "code" from AppUtils.userName, and "fcm_token" only when the
     * stored token is non-empty. If the JSON cannot be built, Facebook is logged out and no
     * request is sent.
     */
    public static void loginWithAccount(LoginRegisterActivity loginRegisterActivity, String str) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("account", str);
            jSONObject.put("code", AppUtils.userName);
            String preference = AppUtils.getPreference(loginRegisterActivity, "fcm_token");
            if (!TextUtils.isEmpty(preference)) {
                jSONObject.put("fcm_token", preference);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FbLoginManager.getInstance().logOut();
            return;
        }
        // The progress indicator is shown only after the body was built. ProfileFetchCallback gets
        // the same account string.
        loginRegisterActivity.showProgress();
        String authHeader = AppUtils.getBasicAuthHeader();
        // The JSON text is encoded before it is wrapped, so the server receives the encoded form.
        String encodedBody = AppUtils.encodeBody(jSONObject.toString());
        RequestBodies.Companion bodyFactory = RequestBodies.Companion;
        // wraps the encoded payload as a JSON request body
        HttpBody body = androidx.activity.e_2.f(HttpMediaType.Companion, "application/json; charset=utf-8", bodyFactory, encodedBody);
        APIClient.getInstance().create(UsersApi.class)
                .postFbLogin(authHeader, body)
                .enqueue(new ProfileFetchCallback(loginRegisterActivity, str));
    }
}
