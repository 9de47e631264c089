/*
 * Exercises login from the launcher's drawer: password then SMS code, a wrong password, a wrong
 * code, Facebook login for a bound and an unknown id, and logout from the member center. Each test
 * launches MainActivity through StartTest.launch and builds the activity the drawer started from
 * the captured Intent. returnToMain then hands the finished screen's result code back, so the
 * drawer's profile row can be checked afterwards. Outcomes are read from the Backend's member
 * record, request log and codes, and from stored preferences through pref. tearDown clears the
 * Facebook access token, a static value that would otherwise carry into the next test.
 */
package com.lanvizo.solrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;

import androidx.test.core.app.ApplicationProvider;

import app.auth.LoginFragment;
import app.solrito.util.AppUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.lanvizo.solrito.api.APIClient;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Password + SMS login from the drawer, Facebook login, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String PHONE = "0912345678";
    private Backend backend;
    /**
     * main and loginIntent are set by openLogin or by the logout test and read by returnToMain, so
     * they must be set before it is called.
     */
    private MainActivity main;
    private Intent loginIntent;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        backend.addMember(PHONE, "abc123");
    }

    @After
    public void tearDown() {
        AccessToken.setCurrentAccessToken(null);
        backend.stop();
    }

    static String pref(String key) {
        return AppUtils.getPreference(ApplicationProvider.getApplicationContext(), key);
    }

    /** The launcher, its code fetched, and the drawer's "login" tapped: the login screen. */
    LoginRegisterActivity openLogin() {
        main = StartTest.launch();
        // The drawer's login is tapped only after launch has filled AppUtils.userName with a code.
        TestSupport.waitFor("auth code", () -> AppUtils.userName != null);
        main.findViewById(R.id.tv_login).performClick();
        loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity(); // the same start, off the plain list
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class, loginIntent).setup().get();
        // The LoginFragment's input fields exist only after its view has been created.
        TestSupport.waitFor("login page", () -> page(login).accountInput != null);
        return login;
    }

    static LoginFragment page(LoginRegisterActivity login) {
        for (androidx.fragment.app.Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) return (LoginFragment) f;
        }
        // Throwing AssertionError fails the test with a clear message instead of a
        // NullPointerException.
        throw new AssertionError("no login page");
    }

    static void submitPassword(LoginRegisterActivity login, String password) {
        LoginFragment page = page(login);
        page.accountInput.setText(PHONE);
        page.passwordInput.setText(password);
        // The button must be enabled once both fields are filled; otherwise the click below would
        // do nothing.
        assertTrue(page.loginButton.isEnabled());
        page.loginButton.performClick();
    }

    /** Waits for the code page, then types the code the phone got (right) or another one. */
    void submitCode(LoginFragment page, boolean right) {
        TestSupport.waitFor("code page", () -> page.captchaFragment != null && page.captchaFragment.codeInput != null);
        // The right code is read from the member's sms_code in the Backend. Any other run uses
        // 000000.
        page.captchaFragment.codeInput.setText(right ? (String) backend.member(PHONE).data.get("sms_code") : "000000");
        // The code is submitted by clicking resendButton.
        page.captchaFragment.resendButton.performClick();
    }

    /** Hands the login screen's result back to the launcher, as Android would. */
    void returnToMain(Activity finished) {
        // Only the result code is passed back, with no data Intent.
        shadowOf(main).receiveResult(loginIntent, shadowOf(finished).getResultCode(), null);
    }

    /** The screen the drawer's profile row opens: the member center for a member, else login. */
    String drawerProfileOpens() {
        main.findViewById(R.id.rl_nav_profile).performClick();
        // The row is started for a result, so it is read from the for-result list.
        return shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    @Test
    public void passwordAndSmsCodeLogTheMemberIn() {
        LoginRegisterActivity login = openLogin();
        submitPassword(login, "abc123");
        LoginFragment page = page(login);
        submitCode(page, true);
        TestSupport.waitFor("login done", login::isFinishing);

        // A successful login stores the account and barcode preferences and a barcode bitmap that
        // can be loaded. It also broadcasts an app widget update and sets the Backend's cookie for
        // the WebView domain.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(PHONE, pref("account"));
        assertEquals(backend.member(PHONE).profile.optString("barcode"), pref("barcode"));
        assertTrue(AppUtils.loadBarcodeBitmap(login, pref("barcode")) != null);
        assertTrue(shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getBroadcastIntents()
                .stream().anyMatch(i -> android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())));
        String cookie = (String) backend.member(PHONE).data.get("cookie");
        assertTrue(CookieManager.getInstance().getCookie(APIClient.WEBIVEW_DOMAIN).contains(cookie));
        returnToMain(login);
        assertEquals(SolritoMemberCenterActivity.class.getName(), drawerProfileOpens());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysOnTheLoginPage() {
        LoginRegisterActivity login = openLogin();
        submitPassword(login, "wrong1");
        TestSupport.waitFor("message", () -> "帳號或密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, page(login).mainLayout.getVisibility());
        // A wrong password leaves the login form visible and never creates the code page.
        assertEquals(null, page(login).captchaFragment);
        assertFalse(login.isFinishing());
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        LoginRegisterActivity login = openLogin();
        submitPassword(login, "abc123");
        submitCode(page(login), false);
        TestSupport.waitFor("message", () -> "驗證碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // The account preference stays empty, so a wrong code stores nothing.
        assertEquals("", pref("account"));
    }

    static AccessToken facebookToken(String userId) {
        // The token is "token-" plus the user id and uses the SDK's application id. The trailing
        // nulls leave the remaining constructor arguments unset.
        return new AccessToken("token-" + userId, FacebookSdk.getApplicationId(), userId,
                Collections.singleton("public_profile"), null, null, null, null, null, null);
    }

    /** The SDK's part: a LoginResult to the app's callback, then the Graph "me" reply. */
    static void facebookLogsIn(LoginRegisterActivity login, String userId) throws Exception {
        AccessToken token = facebookToken(userId);
        AccessToken.setCurrentAccessToken(token);
        login.fbLoginCallback.onSuccess(new LoginResult(token, token.getPermissions(), Collections.emptySet()));
        // No Graph request runs here, so the "me" reply with the id and a name is fed to the
        // profile callback directly.
        new FacebookProfileCallback(login.fbLoginCallback).onCompleted(new JSONObject().put("id", userId).put("name", "Lin"), null);
    }

    @Test
    public void facebookLoginOfABoundAccountLogsIn() throws Exception {
        // Giving the member this fb_id makes the Facebook id known, so login finishes without a
        // bind step.
        backend.member(PHONE).data.put("fb_id", "fb-100");
        LoginRegisterActivity login = openLogin();
        facebookLogsIn(login, "fb-100");
        TestSupport.waitFor("login done", login::isFinishing);
        assertEquals(PHONE, pref("account"));
        assertEquals(backend.member(PHONE).profile.optString("barcode"), pref("barcode"));
    }

    @Test
    public void facebookLoginOfAnUnknownAccountBindsAPhoneInFbLoginActivity() throws Exception {
        LoginRegisterActivity login = openLogin();
        facebookLogsIn(login, "fb-200");
        // An id that no member has leads to FbLoginActivity instead of finishing.
        Intent next = TestSupport.started(FbLoginActivity.class);

        FbLoginActivity bind = Robolectric.buildActivity(FbLoginActivity.class, next).setup().get();
        bind.phoneInput.setText(PHONE);
        bind.passwordInput.setText("abc123");
        bind.sendButton.performClick();
        TestSupport.waitFor("bound", bind::isFinishing);
        // Binding with the member's phone and password stores the Facebook id on that member and
        // logs them in.
        assertEquals("fb-200", backend.member(PHONE).data.get("fb_id"));
        assertEquals(PHONE, pref("account"));
    }

    @Test
    public void logoutReturnsToTheLoggedOutDrawer() {
        Context context = ApplicationProvider.getApplicationContext();
        String code = backend.issueCode();
        // Presetting the code and account preferences makes the launcher come up logged in, so the
        // drawer's profile row opens the member center.
        AppUtils.setPreference(context, "code", code);
        AppUtils.setPreference(context, "account", PHONE);
        main = StartTest.launch();
        main.findViewById(R.id.rl_nav_profile).performClick();
        loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        SolritoMemberCenterActivity center = Robolectric.buildActivity(SolritoMemberCenterActivity.class, loginIntent).setup().get();
        center.findViewById(R.id.btn_logout).performClick();
        TestSupport.waitFor("logged out", center::isFinishing);

        assertTrue(backend.log.contains("POST api/member/logout"));
        // Logout posts to the server, removes the issued code from the Backend and clears the
        // account preference. After that the drawer's profile row leads to login again.
        assertFalse(backend.codes.containsKey(code));
        assertEquals("", pref("account"));
        returnToMain(center);
        assertEquals(LoginRegisterActivity.class.getName(), drawerProfileOpens());
    }
}
