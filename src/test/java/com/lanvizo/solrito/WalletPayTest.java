/*
 * Drives the wallet screens against the Backend's wallet and payment endpoints. The tests cover
 * the payment barcode and its renewal, success and failure after a till payment, the history with
 * its type and period filters, refunds, the settings switches and links, and the pinned shortcut.
 * setUp gives each test a member with the wallet enabled under PIN and one card, sets the account
 * statics and the stored wallet account, and clears wallet statics left by earlier tests. Screens
 * are built one at a time: started() takes the next matching start off the queue, start() builds
 * it, and results go back through receiveResult. Most barcode tests begin with barcodeScreen(),
 * which opens the hub at the barcode page and answers the password request.
 */
package com.lanvizo.solrito;

import static com.lanvizo.okpay.SetPasswordActivity.hashSha512;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.solrito.util.AppUtils;

import com.lanvizo.okpay.ChangeCardActivity;
import com.lanvizo.okpay.OKpayBarcodeActivity;
import com.lanvizo.okpay.OkpayhubActivity;
import com.lanvizo.okpay.PayResultFailActivity;
import com.lanvizo.okpay.PayResultSuccessActivity;
import com.lanvizo.okpay.SetPasswordActivity;
import com.lanvizo.okpay.SettingsActivity;
import com.lanvizo.okpay.TransactionRecordActivity;
import com.lanvizo.okpay.utils.OkpayUtils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.PaymentEndpoints;
import standin.WalletEndpoints;

/** The payment barcode, payment results, history, refunds and wallet settings. */
@RunWith(RobolectricTestRunner.class)
public class WalletPayTest {
    /**
     * One account number serves as the member's phone, as AppUtils.account and as the stored
     * wallet account.
     */
    static final String PHONE = "0966123456";
    /**
     * The wallet is enabled with this PIN; unlock() answers the password request with its SHA-512
     * digest.
     */
    static final String PIN = "135790";
    private final Context context = ApplicationProvider.getApplicationContext();
    private Backend backend;
    private Backend.Member member;
    /**
     * The card added in setUp; the history tests issue barcodes on it directly, without a screen.
     */
    private JSONObject card;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        member = backend.addMember(PHONE, "abc123");
        // enable and addCard set the wallet state on the Backend side, so the app finds a password
        // and a card when it asks.
        WalletEndpoints.enable(member, PIN);
        card = WalletEndpoints.addCard(member, "4311950000001234", false);
        AppUtils.account = PHONE;
        // These statics outlive a single test in the same run; without the reset, a code or card
        // list from an earlier test would be reused.
        OkpayUtils.mCode = null;
        OkpayUtils.mCardList = null;
        // what the hub stores when the member center opens the wallet
        OkpayUtils.setSharedPreference(context, "okpayaccount", PHONE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Intent started(Class<?> type) {
        // Each poll drains the application's start queue, so starts made by any screen are seen.
        // Intents ahead of the match are consumed, so a later call cannot find them.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(type.getSimpleName(), () -> {
            for (Intent i; (i = shadowOf(ApplicationProvider.<Application>getApplicationContext()).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume; the intent is passed as
        // given, so the screen sees the extras its caller set.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by that many seconds and runs every task that falls
        // due, which is how countdowns and delayed checks are made to happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The barcode screen after the payment password (SetPasswordActivity hands back its digest). */
    private OKpayBarcodeActivity unlock(OKpayBarcodeActivity screen) {
        Intent ask = started(SetPasswordActivity.class);
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("Password", hashSha512(PIN)));
        // The barcode request answers off the main thread, so the wait lasts until the number is
        // filled in.
        TestSupport.waitFor("the barcode", () -> text(screen, R.id.tv_barcodeNum).length() > 0);
        return screen;
    }

    /** As the wallet hub opens it with Page Barcode. */
    private OKpayBarcodeActivity barcodeScreen() {
        // Page Barcode makes the hub start OKpayBarcodeActivity; that start's intent is built into
        // the screen, which is then unlocked.
        start(OkpayhubActivity.class, new Intent(context, OkpayhubActivity.class)
                .putExtra("Account", PHONE).putExtra("FCMToken", "fcm").putExtra("Page", "Barcode"));
        return unlock(start(OKpayBarcodeActivity.class, started(OKpayBarcodeActivity.class)));
    }

    private SettingsActivity settings() {
        SettingsActivity settings = start(SettingsActivity.class, new Intent(context, SettingsActivity.class));
        // hasCards turns true once the card list has loaded, so the settings rows are ready to
        // use.
        TestSupport.waitFor("the settings", () -> settings.hasCards);
        return settings;
    }

    /** The history's rows as shown (store, type, amount). */
    private static String rows(TransactionRecordActivity history) {
        RecyclerView list = history.findViewById(R.id.rc_transaction);
        list.measure(0, 0);
        // A 1080 by 1920 layout binds the rows these histories hold; only laid-out children are
        // read.
        list.layout(0, 0, 1080, 1920);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.tv_liststoreType, R.id.tv_tradeType, R.id.tv_amount}) {
                // Each row adds store, type and amount, with spaces between and a semicolon after
                // the amount; a row with store X, type Y and amount -$120 gives "X Y -$120;".
                shown.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(id == R.id.tv_amount ? ";" : " ");
            }
        }
        return shown.toString();
    }

    @Test
    public void theBarcodeScreenShowsTheStandInsBarcodeAndRenewsItWhenTheCountdownEnds() {
        OKpayBarcodeActivity screen = barcodeScreen();
        String first = text(screen, R.id.tv_barcodeNum);
        // find returns the Backend's record for a barcode it issued, so a non-null result means
        // the number shown came from the Backend.
        assertNotNull(PaymentEndpoints.find(backend, first));
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_barcode)).getDrawable());
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_qrcode)).getDrawable());
        // The card number keeps its first and last four digits and masks the middle eight.
        assertEquals("4311 **** **** 1234", text(screen, R.id.tv_barcodecardNum));

        // Running out the whole lifetime brings the timer to zero and raises an alert; its
        // positive button asks for a new barcode, which must also be one the Backend knows.
        idle(PaymentEndpoints.LIFETIME);
        assertEquals("剩餘時間：00:00", text(screen, R.id.tv_timer));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TestSupport.waitFor("a new barcode", () -> !first.equals(text(screen, R.id.tv_barcodeNum)));
        assertNotNull(PaymentEndpoints.find(backend, text(screen, R.id.tv_barcodeNum)));
    }

    @Test
    public void aPaymentAtTheTillOpensTheSuccessScreenAndThenShowsInTheHistory() throws Exception {
        OKpayBarcodeActivity screen = barcodeScreen();
        // pay records a till payment of 120 on the shown barcode; five seconds of looper time let
        // the barcode screen's delayed work pick it up.
        JSONObject payment = PaymentEndpoints.pay(backend, text(screen, R.id.tv_barcodeNum), "OK超商 信義店", "SOLRITO", 120);
        idle(5);

        PayResultSuccessActivity success = start(PayResultSuccessActivity.class, started(PayResultSuccessActivity.class));
        // The success screen opens and the barcode screen finishes.
        assertTrue(screen.isFinishing());
        assertEquals("OK超商 信義店", text(success, R.id.tv_branch));
        assertEquals("$120【TWD】", text(success, R.id.tv_paymentAmount));
        assertEquals("OK銀行", text(success, R.id.tv_paymentCard));
        // The amount is shown with its currency, and the card by its last three digits.
        assertEquals("末3碼【234】", text(success, R.id.tv_paymentCardNo));

        success.findViewById(R.id.ll_nav_transList).performClick();
        // The transaction list link opens the detail, which loads the record by its trade numbers
        // off the main thread.
        TransactionDetailActivity detail = start(TransactionDetailActivity.class, started(TransactionDetailActivity.class));
        TestSupport.waitFor("the detail", () -> text(detail, R.id.tv_orderNo).length() > 0);
        assertEquals(payment.getString("MerchantTradeNo"), text(detail, R.id.tv_orderNo));
        assertEquals("$120 【TWD】", text(detail, R.id.tv_transamount));

        TransactionRecordActivity history = start(TransactionRecordActivity.class, new Intent(context, TransactionRecordActivity.class));
        TestSupport.waitFor("the history", () -> rows(history).length() > 0);
        // The history then holds exactly one row for the payment, with the amount shown negative.
        assertEquals("OK超商 信義店 扣款【支付】 -$120;", rows(history));
    }

    @Test
    public void aFailedTradeOpensTheFailureScreenAndRetryIssuesANewBarcode() throws Exception {
        OKpayBarcodeActivity screen = barcodeScreen();
        String first = text(screen, R.id.tv_barcodeNum);
        // fail marks the barcode's trade as failed with a message, which the failure screen shows
        // as given.
        PaymentEndpoints.fail(backend, first, "卡片額度不足");
        idle(5);

        Intent shown = started(PayResultFailActivity.class);
        PayResultFailActivity fail = start(PayResultFailActivity.class, shown);
        assertEquals("卡片額度不足", text(fail, R.id.tv_failmessge));
        fail.findViewById(R.id.ll_nav_transList).performClick();
        // The failure screen's result code goes back to the barcode screen under the same intent,
        // and the barcode screen then issues a new barcode.
        shadowOf(screen).receiveResult(shown, shadowOf(fail).getResultCode(), null);

        TestSupport.waitFor("a new barcode", () -> !first.equals(text(screen, R.id.tv_barcodeNum)));
    }

    @Test
    public void theHistoryFiltersReachTheStandInAndARefundRowOpensItsRefundDetail() throws Exception {
        // Three payments: 120 and 80 now, with the 80 then refunded, and 40 backdated 20 days by
        // changing PaymentDate on the returned record.
        PaymentEndpoints.pay(backend, PaymentEndpoints.issue(backend, member, card), "OK超商 信義店", "SOLRITO", 120);
        JSONObject mini = PaymentEndpoints.pay(backend, PaymentEndpoints.issue(backend, member, card), "OKmini 大安", "OKMINI", 80);
        JSONObject refund = PaymentEndpoints.refund(backend, mini);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DATE, -20);
        PaymentEndpoints.pay(backend, PaymentEndpoints.issue(backend, member, card), "OK超商 舊店", "SOLRITO", 40)
                .put("PaymentDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(past.getTime()));
        barcodeScreen(); // the wallet's login gives the member id

        TransactionRecordActivity history = start(TransactionRecordActivity.class, new Intent(context, TransactionRecordActivity.class));
        // The week view holds the two recent payments and the refund, three rows; the backdated
        // payment falls outside it.
        TestSupport.waitFor("the week", () -> rows(history).split(";").length == 3);
        ((Spinner) history.findViewById(R.id.spnType)).setSelection(1);
        // Type 1 leaves only rows of the first payment's type, which is just the 120 row.
        TestSupport.waitFor("Solrito only", () -> rows(history).equals("OK超商 信義店 扣款【支付】 -$120;"));
        ((Spinner) history.findViewById(R.id.spnPeriod)).setSelection(1);
        // Period 1 widens to the month and brings in the 40 payment as the last row.
        TestSupport.waitFor("the month", () -> rows(history).endsWith("OK超商 舊店 扣款【支付】 -$40;"));
        ((Spinner) history.findViewById(R.id.spnType)).setSelection(0);
        // Type 0 over the month gives all four rows, with the refund first and its amount
        // positive.
        TestSupport.waitFor("everything", () -> rows(history).split(";").length == 4);
        assertTrue(rows(history).startsWith("OKmini 大安 退款【支付(退)】 +$80;"));

        RecyclerView list = history.findViewById(R.id.rc_transaction);
        // The first row is the refund, so tapping it opens the refund screen.
        list.getChildAt(0).performClick();
        TransactionRefundActivity shown = start(TransactionRefundActivity.class, started(TransactionRefundActivity.class));
        TestSupport.waitFor("the refund", () -> text(shown, R.id.tv_transamountRefund).length() > 0);
        assertEquals("OKmini 大安", text(shown, R.id.tv_transbranchRefund));
        shown.findViewById(R.id.ll_originalTransaction).performClick();
        Intent original = started(TransactionDetailActivity.class);
        // The original transaction link carries the paid trade's ServiceTradeNo, and the refund's
        // PaymentMerchantTradeNo as MerchantTradeNo.
        assertEquals(mini.getString("ServiceTradeNo"), original.getStringExtra("ServiceTradeNo"));
        assertEquals(refund.getString("PaymentMerchantTradeNo"), original.getStringExtra("MerchantTradeNo"));
    }

    @Test
    public void aCustomPeriodLongerThanThreeMonthsIsRefusedAndAShorterOneIsAsked() {
        barcodeScreen();
        TransactionRecordActivity history = start(TransactionRecordActivity.class, new Intent(context, TransactionRecordActivity.class));
        // Waits for the first list request, so the log size taken later already counts it.
        TestSupport.waitFor("the history", () -> backend.log.contains("POST okpayws/app/GetPaymentList"));
        ((Spinner) history.findViewById(R.id.spnPeriod)).setSelection(3);
        // Period 3 opens the custom range dialog.
        android.app.Dialog range = TransactionRecordActivity.getDatePickerDialog(history);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        Calendar date = Calendar.getInstance();
        String end = day.format(date.getTime());
        date.add(Calendar.MONTH, -4);
        ((TextView) range.findViewById(R.id.tv_startDate)).setText(day.format(date.getTime()));
        ((TextView) range.findViewById(R.id.tv_endDate)).setText(end);
        int asked = backend.log.size();
        // A range from four months back to today is refused: the dialog stays open and nothing new
        // reaches the Backend.
        range.findViewById(R.id.btnConfirm).performClick();
        assertTrue(range.isShowing());
        assertEquals(asked, backend.log.size());

        // Moving the start two months later, to two months back, is accepted: the dialog closes, a
        // request goes out and the spinner shows start~end.
        date.add(Calendar.MONTH, 2);
        String start = day.format(date.getTime());
        ((TextView) range.findViewById(R.id.tv_startDate)).setText(start);
        range.findViewById(R.id.btnConfirm).performClick();
        assertFalse(range.isShowing());
        TestSupport.waitFor("the custom period", () -> backend.log.size() > asked);
        assertEquals(start + "~" + end, ((Spinner) history.findViewById(R.id.spnPeriod)).getSelectedItem());
    }

    @Test
    public void theFingerprintAndCarrierSwitchesAreStored() throws Exception {
        // A carrier on the member's profile is what the carrier switch works with.
        member.profile.put("invoice_carrier", "/ABC1234");
        // The fingerprint feature, detected hardware, one enrolled print and a secure lock screen
        // are all set, so the fingerprint row shows.
        shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(context.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
        SettingsActivity settings = settings();
        assertEquals(android.view.View.VISIBLE, settings.fingerLayout.getVisibility());

        TestSupport.waitFor("the carrier", () -> settings.invoiceCarrier != null);
        // The carrier switch stores Y under invoice_carrier_okpay on the member's profile.
        settings.invoiceSwitch.performClick();
        TestSupport.waitFor("the carrier on", () -> "Y".equals(member.profile.optString("invoice_carrier_okpay")));
        assertFalse(settings.fingerSwitch.isChecked());
        // Turning fingerprint on asks for the password first; an OK result with an empty intent
        // lets it go on, and the Backend stores wallet_biometric. A second tap removes it.
        settings.fingerSwitch.performClick();
        shadowOf(settings).receiveResult(started(SetPasswordActivity.class), Activity.RESULT_OK, new Intent());
        TestSupport.waitFor("the fingerprint on", () -> member.data.containsKey("wallet_biometric"));
        settings.fingerSwitch.performClick();
        TestSupport.waitFor("the fingerprint off", () -> !member.data.containsKey("wallet_biometric"));
    }

    @Test
    public void theSettingsLinksOpenHelpTermsAndPasswordChange() {
        SettingsActivity settings = settings();
        settings.questionLayout.performClick();
        // The help and terms pages are the Backend URL with their paths; password change passes
        // changePsw as its extra.
        assertEquals(backend.url() + "web/okpay_question", started(QuestionActivity.class).getStringExtra("questionurl"));
        settings.serviceTermsLayout.performClick();
        assertEquals(backend.url() + "web/okpay_terms", started(ServiceTermsActivity.class).getStringExtra("serviceTermsurl"));
        settings.changePswLayout.performClick();
        assertEquals("changePsw", started(SetPasswordActivity.class).getStringExtra("changePsw"));
    }

    @Test
    public void theShortcutIntentOpensTheBarcodeScreen() {
        SettingsActivity settings = settings();
        // The first tap pins one shortcut; a second tap finds it already there and shows a toast
        // instead.
        settings.findViewById(R.id.tv_setShortcut).performClick();
        ShortcutManager shortcuts = context.getSystemService(ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        settings.findViewById(R.id.tv_setShortcut).performClick();
        assertEquals("付款條碼捷徑已存在", ShadowToast.getTextOfLatestToast());

        // The pinned shortcut's intent opens the barcode screen. That screen records that it came
        // by shortcut and still asks for the password.
        OKpayBarcodeActivity screen = unlock(start(OKpayBarcodeActivity.class, shortcuts.getPinnedShortcuts().get(0).getIntent()));
        assertEquals("byShortcut", OkpayUtils.getSharedPreference(context, "Shortcut"));
        assertNotNull(PaymentEndpoints.find(backend, text(screen, R.id.tv_barcodeNum)));
    }

    @Test
    public void aPaymentDateWithoutATimeIsShownAsItIs() throws Exception {
        // PaymentDate is changed on the returned record to a date with no time part; the detail
        // shows it unchanged.
        JSONObject payment = PaymentEndpoints.pay(backend, PaymentEndpoints.issue(backend, member, card), "OK超商 信義店", "SOLRITO", 120)
                .put("PaymentDate", "2024/05/01");
        TransactionDetailActivity detail = start(TransactionDetailActivity.class, new Intent(context, TransactionDetailActivity.class)
                .putExtra("ServiceTradeNo", payment.getString("ServiceTradeNo"))
                .putExtra("MerchantTradeNo", payment.getString("MerchantTradeNo")));
        TestSupport.waitFor("the detail", () -> text(detail, R.id.tv_orderNo).length() > 0);
        assertEquals("2024/05/01", text(detail, R.id.tv_time));
    }

    @Test
    public void theHubOpenedWithoutAPageCloses() {
        OkpayhubActivity hub = start(OkpayhubActivity.class, new Intent(context, OkpayhubActivity.class)
                .putExtra("Account", PHONE).putExtra("FCMToken", "fcm"));
        // Without a Page extra the hub has nothing to open and finishes.
        assertTrue(hub.isFinishing());
    }

    @Test
    public void aPaymentIsStillSeenAfterTheCardPickerIsLeftWithoutAChoice() throws Exception {
        OKpayBarcodeActivity screen = barcodeScreen();
        String first = text(screen, R.id.tv_barcodeNum);
        // Leaving the card picker with RESULT_CANCELED still brings a new barcode, and a payment
        // on that barcode reaches the success screen.
        screen.findViewById(R.id.ll_cardName).performClick();
        shadowOf(screen).receiveResult(started(ChangeCardActivity.class), Activity.RESULT_CANCELED, null);
        TestSupport.waitFor("a new barcode", () -> !first.equals(text(screen, R.id.tv_barcodeNum)));
        PaymentEndpoints.pay(backend, text(screen, R.id.tv_barcodeNum), "OK超商 信義店", "SOLRITO", 120);
        idle(5);
        started(PayResultSuccessActivity.class);
    }
}
