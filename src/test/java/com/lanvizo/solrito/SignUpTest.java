package com.lanvizo.solrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import app.solrito.util.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Sign-up, the profile wizard, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    static final String NEW_PHONE = "0987654321";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        backend.addMember(LoginTest.PHONE, "abc123");
        AppUtils.userName = backend.issueCode();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The activity the given one started, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = TestSupport.started(type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the login page's "register" button. */
    RegisterActivity openRegister() {
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // Waits for the login page's account input, which exists only once its fragment view is
        // built, before clicking register.
        TestSupport.waitFor("login page", () -> LoginTest.page(login).accountInput != null);
        login.findViewById(R.id.btn_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        // The pager creates step one's fragment later, so its phone input is waited for as well.
        TestSupport.waitFor("step one", () -> register.firstFragment != null && register.firstFragment.phoneInput != null);
        return register;
    }

    static void sendPhone(RegisterActivity register, String phone) {
        register.firstFragment.phoneInput.setText(phone);
        register.firstFragment.sendButton.performClick();
    }

    /** Clicks a button of the showing dialog that has one (not a progress dialog). */
    static void clickDialog(int button) {
        // Polls because the dialog may only appear after a request finishes; the looper is idled
        // after the click so the button's handler runs.
        TestSupport.waitFor("dialog", () -> buttonOf(ShadowDialog.getLatestDialog(), button) != null);
        buttonOf(ShadowDialog.getLatestDialog(), button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Handles both the platform and the androidx AlertDialog. Any other dialog, a dialog that is
     * not showing, or a button that is not visible gives null, which keeps clickDialog waiting;
     * for example, a progress dialog shown during a request gives null until an alert replaces it.
     */
    private static android.view.View buttonOf(android.app.Dialog dialog, int button) {
        if (dialog == null || !dialog.isShowing()) return null;
        android.view.View view = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(button) : null;
        return view != null && view.getVisibility() == android.view.View.VISIBLE ? view : null;
    }

    @Test
    public void aNewPhoneSignsUpFillsTheWizardAndIsLoggedIn() throws Exception {
        RegisterActivity register = openRegister();
        sendPhone(register, NEW_PHONE);
        TestSupport.waitFor("code step", () -> register.pager.getCurrentItem() == 1);
        register.secondFragment.codeInput.setText((String) backend.member(NEW_PHONE).data.get("sms_code"));
        register.secondFragment.resendButton.performClick();
        TestSupport.waitFor("password step", () -> register.pager.getCurrentItem() == 2);
        register.thirdFragment.passwordInput.setText("pass12");
        register.thirdFragment.checkPasswordInput.setText("pass12");
        register.thirdFragment.submitButton.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE); // no referrer: "下一步"

        SetMemberinfoActivity info = next(register, SetMemberinfoActivity.class);
        // By the time the wizard's first screen opens, the account has been stored as a
        // preference.
        assertEquals(NEW_PHONE, AppUtils.getPreference(info, "account"));
        info.firstNameEdit.setText("林");
        info.lastNameEdit.setText("小明");
        info.genderSpinner.setSelection(1);
        // Clicking the birthday opens a date picker, and its positive button sets the date, after
        // which the send button is enabled.
        info.birthdayView.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(info.sendButton.isEnabled());
        info.sendButton.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE); // the reward

        SetMemberinfoLocationActivity location = next(info, SetMemberinfoLocationActivity.class);
        location.emailEdit.setText("lin@example.com");
        location.citySpinner.setSelection(0);
        // The looper is idled after each spinner choice so that the area list for the chosen city
        // is filled before an area is picked; city 0 and area 2 become the profile's city and
        // area.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        location.areaSpinner.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        location.addressEdit.setText("忠孝路1號");
        location.sendButton.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        SetMemberinfoCouponActivity coupon = next(location, SetMemberinfoCouponActivity.class);
        coupon.giftRadio.setChecked(true);
        coupon.sendButton.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(coupon.isFinishing());

        Backend.Member member = backend.member(NEW_PHONE);
        assertEquals("pass12", member.password);
        JSONObject profile = member.profile;
        assertEquals("林", profile.getString("firstname"));
        assertEquals("女", profile.getString("gender"));
        // Only the shape of the birthday is checked, a four-digit year then month and day, because
        // its value depends on the picker's date.
        assertTrue(profile.getString("birthday").matches("\\d{4}-\\d+-\\d+"));
        assertEquals("臺北市", profile.getString("city"));
        assertEquals("中山區", profile.getString("area"));
        assertEquals("1", profile.getString("favoritetype"));
        // Finishing the wizard leaves the new member logged in, which shows as a login request in
        // the log.
        assertTrue(backend.log.contains("POST api/member/login"));
    }

    @Test
    public void aRegisteredPhoneGoesToResend() {
        RegisterActivity register = openRegister();
        sendPhone(register, LoginTest.PHONE);
        TestSupport.waitFor("code step", () -> register.pager.getCurrentItem() == 1);
        // A phone that is already registered also reaches the code step, going through the resend
        // route.
        assertTrue(backend.log.stream().anyMatch(s -> s.startsWith("GET api/member/resend/")));
    }

    @Test
    public void aPasswordThatBreaksTheRuleIsRefusedBeforeAnyRequest() {
        RegisterActivity register = openRegister();
        // Jumps straight to the password step, skipping the phone and code steps.
        register.pager.setCurrentItem(2, false);
        TestSupport.waitFor("password step", () -> register.thirdFragment != null && register.thirdFragment.passwordInput != null);
        // A password of digits only breaks the rule that the toast states.
        register.thirdFragment.passwordInput.setText("123456");
        register.thirdFragment.checkPasswordInput.setText("123456");
        register.thirdFragment.cellphoneInput.setText(LoginTest.PHONE);
        // The log size before the click; finding it unchanged afterwards shows the submit was
        // stopped before any request was sent.
        int requests = backend.log.size();
        register.thirdFragment.submitButton.performClick();
        assertEquals("密碼應為6-12位英數字混合", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, backend.log.size());
    }

    @Test
    public void skipEndsTheWizard() {
        AppUtils.account = NEW_PHONE;
        SetMemberinfoActivity info = Robolectric.buildActivity(SetMemberinfoActivity.class).setup().get();
        // Skipping has to store the account, which was set only in the static field, as a
        // preference and send a reload broadcast.
        info.findViewById(R.id.tv_skip).performClick();
        assertTrue(info.isFinishing());
        assertEquals(NEW_PHONE, AppUtils.getPreference(info, "account"));
        assertTrue(shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext())
                .getBroadcastIntents().stream().anyMatch(i -> "reload".equals(i.getAction())));
    }

    ForgetPasswordCapchaActivity forgotPassword() {
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        TestSupport.waitFor("login page", () -> LoginTest.page(login).accountInput != null);
        login.findViewById(R.id.tv_forget_password).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        forget.cellphoneInput.setText(LoginTest.PHONE);
        forget.sendButton.performClick();
        return next(forget, ForgetPasswordCapchaActivity.class);
    }

    @Test
    public void forgotPasswordWithTheRightCodeSetsANewPasswordThatLogsIn() {
        ForgetPasswordCapchaActivity captcha = forgotPassword();
        captcha.captchaInput.setText((String) backend.member(LoginTest.PHONE).data.get("sms_code"));
        captcha.sendButton.performClick();
        ForgetPasswordSetPasswordActivity set = next(captcha, ForgetPasswordSetPasswordActivity.class);
        set.passwordInput.setText("newpw99");
        set.passwordCheckInput.setText("newpw99");
        set.submitButton.performClick();
        next(set, MainActivity.class);
        assertTrue(set.isFinishing());
        assertEquals("newpw99", backend.member(LoginTest.PHONE).password);
    }

    @Test
    public void forgotPasswordRefusesAWrongCode() {
        ForgetPasswordCapchaActivity captcha = forgotPassword();
        // A wrong code is refused with a toast, nothing is started, and the password stays as set
        // up.
        captcha.captchaInput.setText("000000");
        captcha.sendButton.performClick();
        TestSupport.waitFor("message", () -> "驗證碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(captcha).getNextStartedActivity());
        assertEquals("abc123", backend.member(LoginTest.PHONE).password);
    }
}
