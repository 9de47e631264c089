/*
 * Exercises the member screens against a local Backend: the member center with name, balances,
 * barcode, avatar, gift codes and logout; settings with a password check; the profile editor; an
 * email change confirmed by SMS code; password and referrer updates; and the forced logout for
 * status 1502. setUp seeds one member's profile and balances and writes the same login both to the
 * "account" preference and to AppUtils' static fields, so screens started on their own, without
 * MainActivity, see a logged-in member. The helpers chain: memberCenter, then settings,
 * checkPassword and editor, each building the next screen from the intent the previous one
 * recorded. Assertions read the screens as well as the backend's member data and request log.
 */
package com.lanvizo.solrito;

import static com.lanvizo.solrito.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import app.auth.CouponDialog;
import app.solrito.util.AppUtils;

import com.google.gson.Gson;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.model.Profile;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * Also typed as the referrer in passwordAndReferrerUpdatesReachTheStandIn, where giving one's
     * own number is the first, refused attempt.
     */
    private static final String ACCOUNT = "0912345678";
    private final Context context = ApplicationProvider.getApplicationContext();
    private Backend backend;
    private Backend.Member member;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        member = backend.addMember(ACCOUNT, "abc123");
        // editor() waits for the area value seeded here, and aSavedEdit checks that it survives an
        // edit of other fields.
        member.profile.put("lastname", "王").put("firstname", "小明").put("gender", "男").put("birthday", "1990-1-1")
                .put("email", "old@mail.example").put("city", "臺北市").put("area", "信義區").put("address", "松高路1號");
        // Bonus 1200 shows as "1,200"; a 300-point gift makes it 1500, and the referrer test
        // expects 1700.
        member.data.put("bonus", 1200);
        member.data.put("cash", 50);
        AppUtils.setPreference(context, "account", ACCOUNT);
        // The statics are set directly because activities started without MainActivity read the
        // login from them.
        AppUtils.account = ACCOUNT;
        // The issued code is kept as userName; the logout test checks that the backend drops it.
        AppUtils.userName = backend.issueCode();
        // The profile is parsed from the very JSON the backend holds, so screen and server start
        // out the same.
        AppUtils.profile = new Gson().fromJson(member.profile.toString(), Profile.class);
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private SolritoMemberCenterActivity memberCenter() {
        SolritoMemberCenterActivity center = start(SolritoMemberCenterActivity.class, new Intent(context, SolritoMemberCenterActivity.class));
        // Name and points stay empty until the profile and bonus replies arrive.
        waitFor("the profile", () -> center.nameView.getText().length() > 0 && center.okPointView.getText().length() > 0);
        return center;
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the message view of the platform and AppCompat alert dialogs.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void theDrawerOpensTheMemberCenterWithNameBonusAndBarcode() {
        MainActivity main = StartTest.launch();
        main.findViewById(R.id.rl_nav_profile).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The drawer's profile entry starts the member center for result under request code 1005.
        assertEquals(1005, opened.requestCode);
        SolritoMemberCenterActivity center = start(SolritoMemberCenterActivity.class, opened.intent);
        waitFor("the profile and bonus", () -> center.okPointView.getText().length() > 0 && center.nameView.getText().length() > 0);

        // The name is masked after its first character and the bonus shown with a thousands
        // separator; cash is shown plain.
        assertEquals("王**", center.nameView.getText().toString());
        assertEquals("1,200", center.okPointView.getText().toString());
        assertEquals("50", center.cashView.getText().toString());
        assertEquals("M123*****", center.barcodeText.getText().toString());
        // The bonus comes from a GET under api/bonus/getBonus/.
        assertTrue(backend.log.stream().anyMatch(r -> r.startsWith("GET api/bonus/getBonus/")));
    }

    @Test
    public void aPickedAvatarIsCroppedAndUploaded() throws Exception {
        SolritoMemberCenterActivity center = memberCenter();
        File picked = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // An 800 by 600 picture, not square, so a square crop proves the cropper ran.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        center.cameraButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked file goes back as the data Uri of an OK result, as a gallery would return it.
        shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(center).getNextStartedActivityForResult();
        // The crop screen is started for result under request code 203.
        assertEquals(203, crop.requestCode);
        // The cropper is only created; its result code and intent are read from its shadow and
        // handed to the member center.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(center).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The upload is done once the member's profile gains an "avatar" entry.
        waitFor("the upload", () -> member.profile.has("avatar"));

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The crop result is the parcelable under CROP_IMAGE_EXTRA_RESULT, whose Uri gives the
        // cropped file.
        File cropped = new File(((com.theartofdev.edmodo.cropper.CropImage.ActivityResult) shadowOf(cropper).getResultIntent()
                .getParcelableExtra("CROP_IMAGE_EXTRA_RESULT")).getUri().getPath());
        BitmapFactory.decodeFile(cropped.getPath(), bounds);
        // 800 by 600 in, equal sides out.
        assertEquals(bounds.outWidth, bounds.outHeight);
        // The bytes served at AVATAR_PREFIX plus the avatar name must equal the cropped file, so
        // the upload sends the cropped file unchanged.
        byte[] served = new OkHttpClient().newCall(new Request.Builder()
                .url(APIClient.AVATAR_PREFIX + member.profile.getString("avatar")).build()).execute().body().bytes();
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), served);
    }

    @Test
    public void aGiftCodeAddsItsPointsOnceAndAUsedOneIsRefused() throws Exception {
        // The "gift:" key makes SPRING300 a code worth 300 points.
        member.data.put("gift:SPRING300", 300);
        SolritoMemberCenterActivity center = memberCenter();
        // The same code is entered twice: the first round redeems it, the second must be refused.
        for (int round = 0; round < 2; round++) {
            center.giftView.performClick();
            // Idling the main looper lets the dialog fragment attach before it is looked up by
            // tag.
            shadowOf(Looper.getMainLooper()).idle();
            CouponDialog dialog = (CouponDialog) center.getSupportFragmentManager().findFragmentByTag("CouponDialogFragment");
            dialog.couponInput.setText("SPRING300");
            dialog.confirmButton.performClick();
            // The coupon dialog removes itself once the answer arrives.
            waitFor("the answer", () -> !dialog.isAdded());
            String shown = message(ShadowDialog.getLatestDialog());
            if (round == 0) {
                assertEquals("恭喜您獲得 300點 OK POINT", shown);
                waitFor("the new balance", () -> center.okPointView.getText().toString().equals("1,500"));
                ShadowDialog.getLatestDialog().dismiss();
            } else {
                assertEquals("此序號已兌換", shown);
            }
        }
        // 1200 plus 300 once is 1500; a second credit would give 1800.
        assertEquals(1500, member.data.get("bonus"));
    }

    @Test
    public void logoutClearsTheMemberAndClosesWithResultOk() {
        SolritoMemberCenterActivity center = memberCenter();
        // Read before logout, because logout clears the login.
        String code = AppUtils.userName;
        center.findViewById(R.id.btn_logout).performClick();
        waitFor("the logout", center::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(center).getResultCode());
        assertEquals("", AppUtils.getPreference(context, "account"));
        // The issued code is removed on the backend, not only in the app.
        assertFalse(backend.codes.containsKey(code));
    }

    private SettingActivity settings() {
        SolritoMemberCenterActivity center = memberCenter();
        center.findViewById(R.id.ibtn_setting).performClick();
        // Settings is started with a plain startActivity, so it is read from the non-result queue.
        return start(SettingActivity.class, shadowOf(center).getNextStartedActivity());
    }

    private long count(String request) {
        // Counts exact matches only, so the entry must be the full method and path.
        return backend.log.stream().filter(request::equals).count();
    }

    private Intent checkPassword(SettingActivity settings, String password) {
        // The count before the click lets the wait below notice this attempt's request rather than
        // an earlier one.
        long checks = count("POST api/member/check_password");
        settings.findViewById(R.id.rl_profile).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a new check request and for the progress dialog fragment to be gone, so the
        // outcome is final.
        waitFor("the check", () -> count("POST api/member/check_password") > checks && settings.getSupportFragmentManager()
                .findFragmentByTag("progressdialog") == null);
        // Null when the check did not start the editor, as with a wrong password.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void theRightPasswordOpensTheProfileEditorAndAWrongOneDoesNot() {
        SettingActivity settings = settings();
        // The wrong password starts nothing; the right one started afterwards from the same screen
        // opens the editor.
        assertNull(checkPassword(settings, "wrong1"));
        Intent editor = checkPassword(settings, "abc123");
        assertEquals(EditMemberInfoActivity.class.getName(), editor.getComponent().getClassName());
    }

    @Test
    public void theNotificationSwitchIsStored() throws Exception {
        SettingActivity settings = settings();
        settings.notificationSwitch.setChecked(false);
        // The switch is waited on until it is enabled again, then the "n" value must be both on
        // the server and in AppUtils.profile.
        waitFor("the switch", () -> settings.notificationSwitch.isEnabled());
        assertEquals("n", member.profile.getString("subscribe_notification"));
        assertEquals("n", AppUtils.profile.subscribe_notification);
    }

    private EditMemberInfoActivity editor() {
        SettingActivity settings = settings();
        EditMemberInfoActivity editor = start(EditMemberInfoActivity.class, checkPassword(settings, "abc123"));
        // The editor counts as loaded once its area field holds the seeded area.
        waitFor("the profile", () -> "信義區".equals(editor.area));
        return editor;
    }

    @Test
    public void aSavedEditReachesTheStandIn() throws Exception {
        EditMemberInfoActivity editor = editor();
        // The edit button is clicked before and after typing, and exactly one set_addition PATCH
        // is expected.
        editor.editButton.performClick();
        editor.firstnameInput.setText("大明");
        editor.addressInput.setText("松高路2號");
        editor.editButton.performClick();
        waitFor("the save", () -> count("PATCH api/member/set_addition") == 1
                && editor.getSupportFragmentManager().findFragmentByTag("progressdialog") == null);
        assertEquals("大明", member.profile.getString("firstname"));
        assertEquals("松高路2號", member.profile.getString("address"));
        // A field left alone keeps its value after the save.
        assertEquals("信義區", member.profile.getString("area"));
    }

    @Test
    public void aNewEmailIsSavedAfterItsSmsCode() throws Exception {
        EditMemberInfoActivity editor = editor();
        // Drains the for-result starts made while opening the editor, so the next one taken is the
        // email screen.
        while (shadowOf(editor).getNextStartedActivityForResult() != null) {
            // the screens started on the way here
        }
        editor.findViewById(R.id.tv_update_email).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(editor).getNextStartedActivityForResult();
        UpdateEmailActivity update = start(UpdateEmailActivity.class, ask.intent);
        type(update, R.id.et_email, "new@mail.example");
        update.findViewById(R.id.tv_send).performClick();
        // The email screen's result goes back to the editor, which then starts the code page for
        // result.
        shadowOf(editor).receiveResult(ask.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        waitFor("the code page", () -> shadowOf(editor).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult verify = shadowOf(editor).getNextStartedActivityForResult();
        // The code page must be opened for the email_modify case.
        assertEquals("email_modify", verify.intent.getStringExtra("CAPCHA_TYPE"));
        ForgetPasswordCapchaActivity capcha = start(ForgetPasswordCapchaActivity.class, verify.intent);
        // The code the backend recorded as sent in member.data is typed in.
        capcha.captchaInput.setText((String) member.data.get("sms_code"));
        capcha.sendButton.performClick();
        waitFor("the verified code", capcha::isFinishing);
        shadowOf(editor).receiveResult(verify.intent, shadowOf(capcha).getResultCode(), shadowOf(capcha).getResultIntent());
        waitFor("the save", () -> count("PATCH api/member/set_addition") == 1
                && editor.getSupportFragmentManager().findFragmentByTag("progressdialog") == null);
        // The new address must show in the editor and be saved on the server.
        assertEquals("new@mail.example", editor.displayEmail.getText().toString());
        assertEquals("new@mail.example", member.profile.getString("email"));
    }

    @Test
    public void passwordAndReferrerUpdatesReachTheStandIn() throws Exception {
        UpdatePasswordActivity password = start(UpdatePasswordActivity.class, new Intent(context, UpdatePasswordActivity.class));
        type(password, R.id.et_password, "newpw123");
        type(password, R.id.et_password_check, "newpw123");
        password.sendButton.performClick();
        waitFor("the new password", password::isFinishing);
        // The member's stored password changes to the new one.
        assertEquals("newpw123", member.password);

        UpdateRecommendActivity recommend = start(UpdateRecommendActivity.class, new Intent(context, UpdateRecommendActivity.class));
        type(recommend, R.id.et_cellphone, ACCOUNT);
        recommend.findViewById(R.id.tv_send).performClick();
        // The first attempt, with the member's own number, sends one PATCH that is refused.
        waitFor("the refusal", () -> count("PATCH api/member/set_addition") == 1
                && recommend.getSupportFragmentManager().findFragmentByTag("progressdialog") == null);
        type(recommend, R.id.et_cellphone, "0987654321");
        recommend.findViewById(R.id.tv_send).performClick();
        waitFor("the referrer", () -> count("PATCH api/member/set_addition") == 2
                && recommend.getSupportFragmentManager().findFragmentByTag("progressdialog") == null);
        assertEquals("0987654321", member.profile.getString("recommend"));
        // The accepted referrer is saved and adds 500 points to the seeded 1200.
        assertEquals(1700, member.data.get("bonus"));
    }

    @Test
    public void aLoginOnAnotherDeviceLogsOut() {
        // Status code "1502" marks a login on another device.
        Intent warn = new Intent(context, InputPasswordWarnActivity.class).putExtra("status_code", "1502");
        InputPasswordWarnActivity activity = start(InputPasswordWarnActivity.class, warn);
        waitFor("the logout", activity::isFinishing);
        assertEquals("", AppUtils.getPreference(context, "account"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // After logging out, MainActivity is started with RELOGIN set to true.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("RELOGIN", false));
    }

    @Test
    public void aLoginOnAnotherDeviceLogsOutEvenWhenTheLogoutRequestFails() {
        // Stopping the backend first makes the logout request fail; the app must clear the login
        // and restart anyway.
        backend.stop();
        Intent warn = new Intent(context, InputPasswordWarnActivity.class).putExtra("status_code", "1502");
        InputPasswordWarnActivity activity = start(InputPasswordWarnActivity.class, warn);
        waitFor("the logout", activity::isFinishing);
        assertEquals("", AppUtils.getPreference(context, "account"));
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("RELOGIN", false));
    }
}
