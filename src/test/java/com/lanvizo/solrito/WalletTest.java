/*
 * Robolectric tests that drive the app's wallet screens against a local backend, seeded in setUp
 * with one member, an enabled wallet PIN and two cards, then check both what the screens show and
 * what the backend stored or logged. Screens are not launched by the framework here: started()
 * takes the Intent the app fired, start() builds that activity from it, and results go back to the
 * caller by hand through receiveResult. Background requests are awaited with TestSupport.waitFor
 * on something visible, such as note text, a finishing screen or the cached card list. setUp also
 * signs the app in as PHONE and clears OkpayUtils' cached code and card list before each test.
 */
package com.lanvizo.solrito;

import static com.lanvizo.okpay.SetPasswordActivity.hashSha512;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.solrito.util.AppUtils;

import com.lanvizo.okpay.AddCreditCardActivity;
import com.lanvizo.okpay.OKpayMainActivity;
import com.lanvizo.okpay.OkpayhubActivity;
import com.lanvizo.okpay.RegisterFirstActivity;
import com.lanvizo.okpay.RegisterSecondActivity;
import com.lanvizo.okpay.SecurityCodeActivity;
import com.lanvizo.okpay.SetPasswordActivity;
import com.lanvizo.okpay.api.model.CardList;
import com.lanvizo.okpay.utils.OkpayUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import standin.WalletEndpoints;

/** The wallet hub, wallet home, payment password and cards. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * PHONE is both the backend member's login and the account the app is told is signed in, and
     * the first test expects it copied into the "okpayaccount" preference; PIN is the six-digit
     * payment password type() enters one key per digit.
     */
    static final String PHONE = "0966123456";
    static final String PIN = "135790";
    private final Context context = ApplicationProvider.getApplicationContext();
    private Backend backend;
    private Backend.Member member;
    /**
     * Card hashes the backend returned for the two seeded cards, used to look each card up again
     * in the backend after an action.
     */
    private String visa;
    private String master;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        member = backend.addMember(PHONE, "abc123");
        // The wallet is enabled with PIN before the cards are added; the tests expect the first
        // card added here as card 1 and the second as card 2 on the wallet home.
        WalletEndpoints.enable(member, PIN);
        visa = WalletEndpoints.addCard(member, "4311950000001234", false).getString("CardHash");
        master = WalletEndpoints.addCard(member, "5520000000009876", false).getString("CardHash");
        AppUtils.setPreference(context, "account", PHONE);
        AppUtils.account = PHONE;
        AppUtils.userName = backend.issueCode();
        // Cleared so a code or card list left by an earlier test is not reused.
        OkpayUtils.mCode = null;
        OkpayUtils.mCardList = null;
    }

    @After
    public void tearDown() {
        // Each test gets its own backend from setUp, so it is stopped here.
        backend.stop();
    }

    /** The next screen started (for a result or not) that is of this type, once it has been. */
    private static Intent started(Class<?> type) {
        // One-element array because the lambda cannot assign a local variable; it carries the
        // match out of waitFor.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(type.getSimpleName(), () -> {
            // Drains the started-activity queue in order and discards intents of other types, so a
            // later call cannot see one skipped here; each poll also picks up screens started
            // since the last one.
            for (Intent i; (i = shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getNextStartedActivity()) != null; ) {
                // Intents without a component cannot match and are skipped.
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen's startup work
        // has begun when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T start(Class<T> type) {
        // Builds the screen from the intent the app actually started, keeping its extras.
        return start(type, started(type));
    }

    /** Taps the digits on the screen's wallet keyboard ("0" is key 10). */
    private static void type(Activity screen, String digits) {
        ViewGroup keyboard = screen.findViewById(R.id.KeyboardView);
        for (char c : digits.toCharArray()) {
            // Maps digits onto a keypad of rows of three: '1' to '9' become keys 0 to 8 and '0'
            // becomes 10, row key / 3 and column key % 3; '5' is key 4, row 1 column 1, and '0' is
            // row 3 column 1.
            int key = c == '0' ? 10 : c - '1';
            ((ViewGroup) keyboard.getChildAt(key / 3)).getChildAt(key % 3).performClick();
        }
    }

    private static String note(Activity screen) {
        // Tests poll this note both to know the screen has loaded and to read its refusal and
        // mismatch messages.
        return ((TextView) screen.findViewById(R.id.tv_password_note)).getText().toString();
    }

    /** The alert shown last (progress dialogs aside). */
    private static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back so the latest alert wins; non-alert dialogs are
        // skipped, and null comes back when no alert was shown.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    private static String shownMessage() {
        // Empty rather than null with no alert, so waitFor conditions can call equals on it.
        return dialog() == null ? "" : ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<CardList> cards() {
        // Reads the list the wallet home keeps statically, so it shows what the app last loaded,
        // not the backend.
        return OKpayMainActivity.getCardList();
    }

    /** The wallet bridge as the member center's cell opens it, up to the wallet home. */
    private OKpayMainActivity open() {
        // The bridge screen is built directly; the hub and the wallet home are each built from the
        // intent the screen before them started.
        start(com.lanvizo.solrito.OKmarttohubActivity.class, new Intent(context, com.lanvizo.solrito.OKmarttohubActivity.class));
        start(OkpayhubActivity.class);
        return start(OKpayMainActivity.class);
    }

    private SetPasswordActivity passwordScreen() {
        SetPasswordActivity screen = start(SetPasswordActivity.class);
        // Waits for the note to have text, taken here as the wallet's status having loaded, before
        // any digits are typed.
        TestSupport.waitFor("the wallet's status", () -> !note(screen).isEmpty());
        return screen;
    }

    /** The wallet home after the password check, with the stand-in's cards shown. */
    private OKpayMainActivity home(OKpayMainActivity main) {
        // The wallet home asks for the password by starting this screen; the same intent is kept
        // so receiveResult can match its request code.
        Intent ask = started(SetPasswordActivity.class);
        SetPasswordActivity password = start(SetPasswordActivity.class, ask);
        TestSupport.waitFor("the wallet's status", () -> !note(password).isEmpty());
        type(password, PIN);
        // A correct PIN finishes the password screen, and that is the signal the check passed.
        TestSupport.waitFor("the password check", password::isFinishing);
        // The result is not delivered to the wallet home on its own, so it is passed by hand with
        // the password screen's result code and data.
        shadowOf(main).receiveResult(ask, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        // The second card's number view being present means both seeded cards are on screen.
        TestSupport.waitFor("the cards", () -> main.findViewById(R.id.tv_cardNum2) != null);
        return main;
    }

    @Test
    public void theWalletCellReachesTheWalletHomeWithTheStandInsCards() {
        SolritoMemberCenterActivity center = start(SolritoMemberCenterActivity.class, new Intent(context, SolritoMemberCenterActivity.class));
        RecyclerView grid = center.gridRecycler;
        // The grid is never laid out in this headless run, so it is measured and laid out by hand
        // at 1080x1920 to create view holders; position 0 is taken as the wallet cell.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        start(com.lanvizo.solrito.OKmarttohubActivity.class);
        start(OkpayhubActivity.class);
        OKpayMainActivity main = home(start(OKpayMainActivity.class));

        // Numbers keep the first four and last four digits and mask the middle eight.
        assertEquals(2, cards().size());
        assertEquals("4311 **** **** 1234", ((TextView) main.findViewById(R.id.tv_cardNum1)).getText().toString());
        assertEquals("5520 **** **** 9876", ((TextView) main.findViewById(R.id.tv_cardNum2)).getText().toString());
        assertEquals(PHONE, OkpayUtils.getSharedPreference(context, "okpayaccount"));
    }

    @Test
    public void firstUseGoesThroughTheBindingIntroAndSetsAPassword() {
        // Without the PIN and the enabled flag the wallet looks unopened, so the hub leads to the
        // binding intro instead of the password check.
        member.data.remove("wallet_pin");
        member.data.remove("wallet_enabled");
        open();
        start(RegisterFirstActivity.class).findViewById(R.id.ll_start).performClick();
        RegisterSecondActivity terms = start(RegisterSecondActivity.class);
        assertEquals(backend.url() + "web/okpay_terms", shadowOf((WebView) terms.findViewById(R.id.wv_register)).getLastLoadedUrl());
        terms.findViewById(R.id.tv_agree).performClick();
        SetPasswordActivity password = passwordScreen();
        // The first entry is only held by the screen; nothing is saved until the second, matching
        // entry, which is why wallet_pin is still absent here.
        type(password, PIN);
        assertNull(member.data.get("wallet_pin"));
        type(password, PIN);

        TestSupport.waitFor("the new password", () -> member.data.containsKey("wallet_pin") && member.data.containsKey("wallet_enabled"));
        // The backend keeps the SHA-512 hash from hashSha512, not the digits.
        assertEquals(hashSha512(PIN), member.data.get("wallet_pin"));
    }

    @Test
    public void twoDifferentEntriesSetNoPassword() {
        member.data.remove("wallet_pin");
        // Set by hand because this test opens the password screen without going through the hub.
        OkpayUtils.setSharedPreference(context, "okpayaccount", PHONE);
        SetPasswordActivity password = start(SetPasswordActivity.class, new Intent(context, SetPasswordActivity.class));
        TestSupport.waitFor("the wallet's status", () -> !note(password).isEmpty());
        type(password, PIN);
        // A second entry differing from the first shows the mismatch note and sends no password
        // request to the backend.
        type(password, "246810");

        assertEquals("輸入的密碼與設定不符。請重新輸入", note(password));
        assertFalse(backend.log.contains("POST api/member/okpaypwd"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheLockOpensTheWarning() {
        open();
        SetPasswordActivity password = passwordScreen();
        type(password, "111111");
        // Each wrong entry is counted and shown in the note; waiting between entries makes sure
        // each attempt is answered before the next is typed.
        TestSupport.waitFor("the refusal", () -> note(password).contains("目前已錯誤1次"));
        type(password, "111111");
        TestSupport.waitFor("the second refusal", () -> note(password).contains("目前已錯誤2次"));
        type(password, "111111");

        // The third wrong entry here locks the account: the screen opens the warning with status
        // code 1500 and the lock message, and finishes itself.
        Intent warning = started(InputPasswordWarnActivity.class);
        assertEquals("1500", warning.getStringExtra("status_code"));
        assertEquals("密碼錯誤次數過多，OKPAY帳號已鎖定", warning.getStringExtra("status_messae"));
        assertTrue(password.isFinishing());
    }

    @Test
    public void aTappedCardBecomesTheDefault() throws Exception {
        OKpayMainActivity main = home(open());
        // Tapping the second card's default area makes it the default; the backend then holds Y
        // for it and N for the other, so one card stays default.
        main.findViewById(R.id.ll_defaultCard2).performClick();

        TestSupport.waitFor("the new default", () -> "Y".equals(cards().get(1).getDefaultPay()));
        assertEquals("Y", WalletEndpoints.card(member, master).getString("DefaultPay"));
        assertEquals("N", WalletEndpoints.card(member, visa).getString("DefaultPay"));
    }

    @Test
    public void aCardsNicknameIsChangedAndAnotherCardDeleted() throws Exception {
        OKpayMainActivity main = home(open());
        main.findViewById(R.id.ll_checkCardDetail1).performClick();
        MyCardDetailActivity detail = start(MyCardDetailActivity.class);
        detail.findViewById(R.id.tv_editNickname).performClick();
        // The nickname EditText is the first child of the AppCompat alert's custom view container.
        EditText input = (EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        input.setText("旅遊卡");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the detail screen's nickname label, then checks that the backend stored the
        // same name.
        TestSupport.waitFor("the nickname", () -> "旅遊卡".contentEquals(detail.tvNickname.getText()));
        assertEquals("旅遊卡", WalletEndpoints.card(member, visa).getString("CardNickName"));

        main.findViewById(R.id.ll_checkCardDetail2).performClick();
        // Only the second detail screen's intent is used; the first detail screen stays open.
        Intent second = started(MyCardDetailActivity.class);
        MyCardDetailActivity other = start(MyCardDetailActivity.class, second);
        other.findViewById(R.id.btn_deleteCard).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the deletion", other::isFinishing);
        // The deletion result goes back to the wallet home by hand; the list is then expected to
        // shrink to the one remaining card.
        shadowOf(main).receiveResult(second, shadowOf(other).getResultCode(), null);

        TestSupport.waitFor("the list without it", () -> cards().size() == 1);
        assertEquals(visa, cards().get(0).getCardHash());
        assertEquals(1, WalletEndpoints.cards(member).length());
    }

    @Test
    public void aCardAddedThroughTheBindPageIsListed() throws Exception {
        home(open()).findViewById(R.id.ll_addCreditCard).performClick();
        AddCreditCardActivity add = start(AddCreditCardActivity.class);
        WebView page = add.findViewById(R.id.wv_register);
        TestSupport.waitFor("the bind page", () -> shadowOf(page).getLastLoadedUrl() != null);
        // the bank's page posts the card, then tells the app through its bridge
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write(new JSONObject().put("CardNo", "3566000000005555").put("CardName", "JCB銀行").toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, form.getResponseCode());
        ((AddCreditCardActivity.CardBindBridge) shadowOf(page).getJavascriptInterface("android")).BindCardComplete();

        // The wallet home is built again from the intent the add screen started after the bridge
        // call.
        start(OKpayMainActivity.class);
        TestSupport.waitFor("three cards", () -> cards().size() == 3);
        assertEquals("JCB銀行", cards().get(2).getCardName());
        // The new card is listed third, with card type 3 for this number.
        assertEquals("3", cards().get(2).getCardType());
    }

    @Test
    public void aLockedWalletSendsTheAddCardScreenToTheWarningWithTheCode() {
        // Setting the failure count to MAX_TRIES locks the wallet before any screen opens.
        member.data.put("wallet_fails", WalletEndpoints.MAX_TRIES);
        OkpayUtils.setSharedPreference(context, "okpayaccount", PHONE);
        // Opening the add-card screen on a locked wallet leads to the same warning and 1500 code
        // as too many wrong passwords.
        start(AddCreditCardActivity.class, new Intent(context, AddCreditCardActivity.class));

        Intent warning = started(InputPasswordWarnActivity.class);
        assertEquals("1500", warning.getStringExtra("status_code"));
        assertEquals("密碼錯誤次數過多，OKPAY帳號已鎖定", warning.getStringExtra("status_messae"));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        open();
        SetPasswordActivity password = passwordScreen();
        password.findViewById(R.id.tv_forgetpassword).performClick();
        Intent ask = started(SecurityCodeActivity.class);
        SecurityCodeActivity sms = start(SecurityCodeActivity.class, ask);
        // 0000 is refused; the real code is read from where the backend stored it in the member's
        // data.
        type(sms, "0000");
        TestSupport.waitFor("the refusal", () -> shownMessage().equals("驗證碼無效，請重新輸入"));
        type(sms, (String) member.data.get("sms_code"));
        TestSupport.waitFor("the check", () -> shownMessage().equals("已完成簡訊認證\n請重新設定付款密碼"));
        // The negative button dismisses the success alert, after which the code screen finishes.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor("the code screen to close", sms::isFinishing);
        // Passing the code screen's result back switches the password screen to setting a new
        // password.
        shadowOf(password).receiveResult(ask, shadowOf(sms).getResultCode(), null);
        TestSupport.waitFor("the reset screen", () -> note(password).equals("請設定付款密碼以使用此功能"));
        // Two equal entries set the new password, which the backend stores hashed.
        type(password, "864200");
        type(password, "864200");

        TestSupport.waitFor("the new password", () -> hashSha512("864200").equals(member.data.get("wallet_pin")));
    }

    @Test
    public void aDeleteAnswerThatIsNotJsonClosesTheProgressAndKeepsTheCard() throws Exception {
        // DeleteCard answers with plain text instead of JSON.
        backend.onOpen("POST", "okpayws/app/DeleteCard", exchange -> Backend.Reply.ok("busy"));
        OKpayMainActivity main = home(open());
        main.findViewById(R.id.ll_checkCardDetail1).performClick();
        MyCardDetailActivity detail = start(MyCardDetailActivity.class);
        detail.findViewById(R.id.btn_deleteCard).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the request is logged and the progress dialog fragment is gone; the detail
        // screen must then still be open, so the card was not treated as deleted.
        TestSupport.waitFor("the answer handled", () -> backend.log.contains("POST okpayws/app/DeleteCard")
                && detail.getSupportFragmentManager().findFragmentByTag("progressdialog") == null);
        assertFalse(detail.isFinishing());
    }
}
