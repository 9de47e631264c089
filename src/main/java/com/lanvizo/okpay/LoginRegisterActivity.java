/*
 * Hosts the login and registration flow as five pager pages behind a tab bar, and adds a Facebook
 * sign-in. When the Facebook callback succeeds it requests the "me" profile and passes the
 * returned id to loginWithFacebook. loginWithFacebook posts the id to the server and, on success,
 * calls fetchProfile, which loads the user's profile, registers the push token against the
 * profile's mobile number and closes the screen. A progress dialog is shown before the first
 * request and dismissed in whichever callback ends the chain.
 */
package com.lanvizo.okpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.z_2;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanvizo.okpay.adapter.FragmentListAdapter;
import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.api.model.FcmApiTool;
import com.lanvizo.okpay.api.model.Profile;
import com.lanvizo.okpay.callback.CaptchaFragment;
import com.lanvizo.okpay.callback.HomeWebFragment;
import com.lanvizo.okpay.callback.LoginFragment;
import com.lanvizo.okpay.callback.RegisterFragment;
import com.lanvizo.okpay.callback.SetPasswordFragment;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.lanvizo.okpay.widget.MyViewPager;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.tabs.TabLayout;

import d4.t_2;
import d4.v_2;

import m8.u_2;

import w3.k_2;
import w3.m_2;
import w3.w_2;

import wa.b_2;
import wa.d;
import wa.e0_2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterActivity extends BaseAuthActivity implements View.OnClickListener {
    private static String TAG = "LoginRegisterActivity";
    private TabLayout tabLayout;
    private MyViewPager viewPager;
    /**
     * This is the page shown when a tab other than the first is picked. It starts at 1, the
     * RegisterFragment page.
     */
    private int selectedTab = 1;
    public LoginButton facebookLoginButton;
    public w3.g_2 callbackManager = new c4.c_2();
    public List<String> permissions = Arrays.asList("email", "public_profile");
    public k_2<v_2> loginCallback = new k_2<v_2>() {
        @Override
        public final void onSuccess(v_2 loginResult) {
            w3.a_2 accessToken = loginResult.a;
            w_2 callback = new w_2(new w3.z_2.c_2() {
                @Override
                public final void onCompleted(JSONObject object, w3.c0_2 response) {
                    try {
                        // getString throws when the response has no id, which skips
                        // loginWithFacebook and only prints the exception; the optString fields
                        // fall back to empty strings.
                        String id = object.getString("id");
                        loginWithFacebook(LoginRegisterActivity.this, id);
                        try {
                            URL profile_pic = new URL("http://graph.facebook.com/" + id + "/picture?type=large");
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        String name = object.optString("name");
                        String email = object.optString("email");
                        String gender = object.optString("gender");
                        String birthday = object.optString("birthday");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            w3.z_2 request = new w3.z_2(accessToken, "me", null, null, callback);
            Bundle parameters = new Bundle();
            // The fields value picks which profile fields the "me" request returns, and only id is
            // used to log in.
            parameters.putString("fields", "id,name,email,gender, birthday");
            request.e = parameters;
            request.e();
        }

        @Override
        public final void onCancel() {
            getLogTag();
            t_2.b().e();
        }

        @Override
        public final void onError(m_2 exception) {
            getLogTag();
            exception.getMessage();
            t_2.b().e();
        }
    };

    /**
     * Posts the Facebook id as account, plus OkpayUtils.mCode and a stored push token when one
     * exists. A 200 status chains into fetchProfile with the dialog still open. Any other status
     * closes the dialog and opens FbLoginActivity, and a network failure closes it and shows an
     * alert.
     */
    public static void loginWithFacebook(final LoginRegisterActivity activity, final String account) {
        JSONObject body = new JSONObject();
        try {
            body.put("account", account);
            body.put("code", OkpayUtils.mCode);
            String token = OkpayUtils.getSharedPreference(activity, "okpayfcm_token");
            // fcm_token is added only when the stored preference is non-empty.
            if (!TextUtils.isEmpty(token))
                body.put("fcm_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
            t_2.b().e();
            // Returning before showProgressDialog means a body that cannot be built shows no
            // dialog and sends no request.
            return;
        }
        activity.showProgressDialog();
        String auth = OkpayUtils.getAuthHeader();
        String params = OkpayUtils.encodeParameters(body.toString());
        ga.c0_2 requestBody = z_2.b(ga.v_2.g, "application/json; charset=utf-8", params);
        APIClient.getInstance().b(UsersApi.class).postFbLogin(auth, requestBody).n(new d<BasicModel>() {
            @Override
            public final void onResponse(b_2<BasicModel> call, e0_2<BasicModel> response) {
                // The dialog stays open on this path because fetchProfile's callbacks dismiss it.
                if (response.a.d_3 == HttpsURLConnection.HTTP_OK) {
                    fetchProfile(activity, account);
                    return;
                }
                activity.dismissProgressDialog();
                FbLoginActivity.start(activity);
            }

            @Override
            public final void onFailure(b_2<BasicModel> call, Throwable t) {
                getLogTag();
                t_2.b().e();
                activity.dismissProgressDialog();
                OkpayUtils.showNetworkErrorAlert(activity);
            }
        });
    }

    /**
     * An empty account sends no request. Otherwise code and account go to the profile endpoint. On
     * a 200 status the items payload is decoded into a Profile, the push token is registered for
     * its mobile number and the activity finishes; every other outcome shows an error and leaves
     * the screen open.
     */
    public static void fetchProfile(final LoginRegisterActivity activity, final String account) {
        if (!TextUtils.isEmpty(account)) {
            JSONObject body = new JSONObject();
            try {
                // putOpt skips null values, so a null mCode is left out of the body.
                body.putOpt("code", OkpayUtils.mCode);
                body.putOpt("account", account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String param = OkpayUtils.encodeParameters(body.toString());
            String auth = OkpayUtils.getAuthHeader();
            APIClient.getInstance().b(UsersApi.class).getProfile(auth, param).n(new d<BasicModel>() {
                @Override
                public final void onResponse(b_2<BasicModel> call, e0_2<BasicModel> response) {
                    activity.dismissProgressDialog();
                    if (response.a.d_3 == HttpsURLConnection.HTTP_OK) {
                        BasicModel model = response.b;
                        // jsonStr stays empty when the body, its items or their text is missing,
                        // so the parser then receives an empty string.
                        String jsonStr = "";
                        if (model != null && model.items != null && !TextUtils.isEmpty(model.items.toString()))
                            jsonStr = OkpayUtils.decodeApiresult(model.items.toString());
                        m8.i_2 parser = androidx.activity.e_2.i();
                        try {
                            Profile profile = (Profile) parser.b(Profile.class, jsonStr);
                            // A profile without a mobile number counts as a failure, because the
                            // push token is registered against that number.
                            if (profile == null || TextUtils.isEmpty(profile.mobile)) {
                                getLogTag();
                                OkpayUtils.showErrorToast(activity, "系統忙碌中，請稍後再試。");
                                return;
                            }
                            FcmApiTool.sendTokenToServer(activity, profile.mobile, OkpayUtils.mCode);
                            activity.finish();
                        } catch (u_2 e) {
                            e.printStackTrace();
                            OkpayUtils.showErrorToast(activity, "系統忙碌中，請稍後再試。");
                        }
                    } else
                        OkpayUtils.showApiResponseErrorToast(activity, response);
                }

                @Override
                public final void onFailure(b_2<BasicModel> call, Throwable t) {
                    activity.dismissProgressDialog();
                    OkpayUtils.showNetworkErrorAlert(activity);
                }
            });
        }
    }

    /**
     * These static accessors let the anonymous listeners in onCreate read private state through
     * the outer instance passed to them.
     */
    public static MyViewPager getViewPager(LoginRegisterActivity activity) {
        return activity.viewPager;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static int getSelectedTab(LoginRegisterActivity activity) {
        return activity.selectedTab;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first, then every result goes to callbackManager. The cast holds
        // only while the field still holds the c4.c_2 it was initialized with.
        super.onActivityResult(requestCode, resultCode, data);
        ((c4.c_2) callbackManager).a(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        tabLayout = findViewById(R.id.tablayout);
        tabLayout.a(new TabLayout.d() {
            @Override
            public final void onTabSelected(TabLayout.g_2 tab) {
                // Tab value 0 shows the login page and any other value shows the page in
                // selectedTab; both jumps skip the scroll animation.
                int i = tab.d;
                if (i != 0) {
                    getViewPager(LoginRegisterActivity.this).setCurrentItem(getSelectedTab(LoginRegisterActivity.this), false);
                } else
                    getViewPager(LoginRegisterActivity.this).setCurrentItem(0, false);
            }

            @Override
            public final void onTabUnselected(TabLayout.g_2 tab) {

            }

            @Override
            public final void onTabReselected(TabLayout.g_2 tab) {

            }
        });

        viewPager = findViewById(R.id.fragment_viewpager);
        // The list order sets the pager indices: 0 login, 1 register, 2 captcha, 3 set password, 4
        // home web page. The tab handler and selectedTab rely on these positions.
        ArrayList<Fragment> fragmentlist = new ArrayList<>();
        fragmentlist.add(new LoginFragment());
        fragmentlist.add(new RegisterFragment());
        fragmentlist.add(new CaptchaFragment());
        fragmentlist.add(new SetPasswordFragment());
        fragmentlist.add(new HomeWebFragment());

        FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragmentlist);
        viewPager.setAdapter(fragmentListAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.j_2() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public final void onPageSelected(int position) {
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });
        findViewById(R.id.clear).setOnClickListener(this);
        t_2.b().e();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // facebookLoginButton is public and is not assigned in this class, so it may still be null
        // when the activity is destroyed.
        if (facebookLoginButton != null)
            facebookLoginButton.f(callbackManager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only the clear button is handled, and it acts like the back key.
        if (v.getId() == R.id.clear) {
            onBackPressed();
        }
    }
}
