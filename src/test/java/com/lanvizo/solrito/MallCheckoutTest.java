/*
 * Drives the shop tab's JavaScript interface through the app's payment and sharing screens against
 * a local Backend. OrderUseOkPay leads to the pay hub, the wallet hub, the PIN pad, the card list,
 * the payment screen and, for an OTP card, the bank's page. OrderUseEcPay leads to the EcPay
 * screen, and SharedToLine and SharedToSms start share intents. Robolectric only records started
 * activities, so each step takes the recorded Intent and builds the next screen by hand, and
 * results are handed back with receiveResult or callOnActivityResult. checkout stores
 * payHubIntent, payHub and hubRequest, which backToShop reads, so backToShop must follow checkout
 * in the same test.
 */
package com.lanvizo.solrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.auth.HomeFragment;
import app.jsbridge.FragmentJsBridge;
import app.solrito.util.AppUtils;

import com.lanvizo.okpay.OKmallCardlistActivity;
import com.lanvizo.okpay.OKmallPasswordActivity;
import com.lanvizo.okpay.OKmallPaymentActivity;
import com.lanvizo.okpay.OkmallhubActivity;
import com.lanvizo.okpay.adapter.CardListAdapter2;
import com.lanvizo.okpay.okmall.OKmallOTPWebActivity;
import com.lanvizo.okpay.widget.PasswordEditTextpay;
import com.lanvizo.solrito.model.OkMallToOkPayResult;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.MallEndpoints;
import standin.WalletEndpoints;

/** Mall checkout with the wallet or ECPay, and sharing from the shop tab. */
@RunWith(RobolectricTestRunner.class)
public class MallCheckoutTest {
    /**
     * The member's account, written as the "account" preference and used again by bankPage to look
     * the member up.
     */
    static final String PHONE = "0955000111";
    /**
     * The wallet PIN passed to WalletEndpoints.enable; cards types it, while aWrongPinIsRefused
     * types a different six digits.
     */
    static final String PIN = "246810";
    private Backend backend;
    private MainActivity main;
    private HomeFragment shop;
    /**
     * Set by checkout or directly by a test, and read by backToShop to deliver the pay hub's
     * result to MainActivity.
     */
    private Intent payHubIntent;
    /**
     * The request code the pay hub used for the wallet hub, so backToShop can answer that same
     * request.
     */
    private int hubRequest;
    private OkMallToOkPayHub payHub;

    @Before
    public void setUp() throws Exception {
        // A fresh backend for each test; tearDown stops it.
        backend = TestSupport.backend();
        Backend.Member member = backend.addMember(PHONE, "abc123");
        WalletEndpoints.enable(member, PIN);
        // The last argument is false here and true for the second card that bankPage adds.
        WalletEndpoints.addCard(member, "4311950000001234", false);
        Context context = ApplicationProvider.getApplicationContext();
        // Both preferences are written before MainActivity is launched, so the app starts logged
        // in; loggedOut… clears "account" again afterwards.
        AppUtils.setPreference(context, "account", PHONE);
        AppUtils.setPreference(context, "code", backend.issueCode());
        main = StartTest.launch();
        // Index 1 of main.fragments is cast to HomeFragment; its webView carries the JavaScript
        // interface the tests call.
        shop = (HomeFragment) main.fragments.get(1);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    FragmentJsBridge page() {
        // Calling the methods of the object registered under "OkMallJsInterfaceForAndroid"
        // directly takes the place of the page's script calling them.
        return (FragmentJsBridge) shadowOf(shop.webView).getJavascriptInterface("OkMallJsInterfaceForAndroid");
    }

    /** The screen started last, built the way Android would start it. */
    static <T extends Activity> T next(Class<T> type) {
        // setup() takes the activity through create, start and resume, so it runs its start-up
        // work before it is returned.
        return Robolectric.buildActivity(type, nextIntent(type)).setup().get();
    }

    /** Waits for the app to start the given screen; the screens started before it are passed over. */
    static Intent nextIntent(Class<?> type) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(type.getSimpleName(), () -> {
            // Drains the application's queue of started activities; intents for other screens are
            // taken off the queue and dropped, so a later call cannot find them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** From the shop page's OrderUseOkPay to the PIN pad, with the wallet's answer in. */
    OKmallPasswordActivity checkout() {
        // The order id P100 reappears in the order URL that backToShop returns, order/detail/P100
        // on success.
        page().OrderUseOkPay("P100", "T100", "1500");
        payHubIntent = nextIntent(OkMallToOkPayHub.class);
        payHub = Robolectric.buildActivity(OkMallToOkPayHub.class, payHubIntent).setup().get();
        ShadowActivity.IntentForResult hub = shadowOf(payHub).getNextStartedActivityForResult();
        // The pay hub may start more than one activity for result; those before the wallet hub's
        // are skipped.
        while (!hub.intent.getComponent().getClassName().equals(OkmallhubActivity.class.getName())) {
            hub = shadowOf(payHub).getNextStartedActivityForResult();
        }
        // Kept so backToShop can answer the pay hub under the request code it actually used.
        hubRequest = hub.requestCode;
        // The wallet hub is built and left running; starting it leads on to the PIN pad that
        // next() then builds.
        Robolectric.buildActivity(OkmallhubActivity.class, nextIntent(OkmallhubActivity.class)).setup();
        OKmallPasswordActivity pinPad = next(OKmallPasswordActivity.class);
        // The forget-password link turning visible is taken as the sign that the wallet status
        // answer has arrived, so digits are not typed before it.
        TestSupport.waitFor("wallet status", () -> pinPad.forgetPasswordView.getVisibility() == TextView.VISIBLE);
        return pinPad;
    }

    static void type(OKmallPasswordActivity pinPad, String pin) {
        PasswordEditTextpay boxes = pinPad.findViewById(R.id.PasswordEditText);
        // Digits go in one at a time through addNumber, the way key taps would.
        for (char c : pin.toCharArray()) boxes.addNumber(String.valueOf(c));
    }

    /** The PIN is right: the card list with its cards and the first one chosen. */
    OKmallCardlistActivity cards(OKmallPasswordActivity pinPad) {
        type(pinPad, PIN);
        // The PIN pad finishing means the PIN was accepted; only then is the card list started.
        TestSupport.waitFor("the card list", pinPad::isFinishing);
        OKmallCardlistActivity cards = next(OKmallCardlistActivity.class);
        RecyclerView list = cards.findViewById(R.id.rc_changeCard);
        TestSupport.waitFor("cards", () -> {
            // Robolectric binds RecyclerView rows only after measure and layout, so both run on
            // each check, letting rows for cards that arrive later bind too.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            // selectedCardHash stays null until the adapter has chosen a card.
            return ((CardListAdapter2) list.getAdapter()).selectedCardHash != null;
        });
        return cards;
    }

    /** The wallet hub takes the exit, the pay hub hands its result to the shop tab: the page shown next. */
    String backToShop(Intent exit) {
        // The exit intent must target the wallet hub, whatever screen produced it.
        assertEquals(OkmallhubActivity.class.getName(), exit.getComponent().getClassName());
        Robolectric.buildActivity(OkmallhubActivity.class, exit).setup();
        // The wallet hub request is answered with RESULT_CANCELED and no data; the pay hub is
        // still expected to finish, and which order page loads shows the outcome.
        shadowOf(payHub).callOnActivityResult(hubRequest, Activity.RESULT_CANCELED, null);
        assertTrue(payHub.isFinishing());
        // The pay hub's result is delivered to MainActivity under the intent that started it,
        // which is how the shop tab learns the outcome.
        shadowOf(main).receiveResult(payHubIntent, shadowOf(payHub).getResultCode(), shadowOf(payHub).getResultIntent());
        // Waits both for the receiveOKPay post and for the WebView to load an order URL, since the
        // page is loaded after the post.
        TestSupport.waitFor("the mall's page", () -> backend.log.contains("POST market/api/Order/receiveOKPay")
                && shadowOf(shop.webView).getLastLoadedUrl().contains("/order/"));
        return shadowOf(shop.webView).getLastLoadedUrl();
    }

    /** The message of the last dialog shown that is not the progress spinner. */
    static String shownMessage() {
        android.app.Dialog shown = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Progress dialogs are skipped, and of the rest the last one shown wins; with none,
            // the lookup below throws a NullPointerException.
            if (!(d instanceof android.app.ProgressDialog)) shown = d;
        }
        return ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theRightPinAndACardPayAndTheShopTabLoadsTheMallsPage() {
        OKmallCardlistActivity cards = cards(checkout());
        // The bottom button confirms the chosen card, then the one on the payment screen confirms
        // the charge.
        cards.findViewById(R.id.okmall_bottom_btn).performClick();
        OKmallPaymentActivity pay = next(OKmallPaymentActivity.class);
        pay.findViewById(R.id.okmall_bottom_btn).performClick();
        TestSupport.waitFor("the charge", pay::isFinishing);

        // A paid order sends the shop tab to order/detail plus the order id.
        assertEquals(MallEndpoints.SHOP + "order/detail/P100", backToShop(nextIntent(OkmallhubActivity.class)));
        assertEquals("交易成功", shownMessage());
    }

    @Test
    public void loggedOutTheCheckoutAsksForLoginAndARefusedLoginEndsIt() {
        // The account is cleared after launch, so the pay hub finds no logged-in member and starts
        // the login screen.
        AppUtils.setPreference(main, "account", "");
        page().OrderUseOkPay("P300", "T300", "100");
        payHubIntent = nextIntent(OkMallToOkPayHub.class);
        payHub = Robolectric.buildActivity(OkMallToOkPayHub.class, payHubIntent).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(payHub).getNextStartedActivityForResult();
        assertEquals(LoginRegisterActivity.class.getName(), login.intent.getComponent().getClassName());

        // Cancelling the login is the refusal; the pay hub must finish without asking the wallet
        // for authorisation.
        shadowOf(payHub).callOnActivityResult(login.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(payHub.isFinishing());
        shadowOf(main).receiveResult(payHubIntent, shadowOf(payHub).getResultCode(), shadowOf(payHub).getResultIntent());
        assertEquals("使用 Ok Pay 失敗", ShadowToast.getTextOfLatestToast());
        // The okpayauth request is never sent once the login is refused.
        assertFalse(backend.log.contains("POST api/member/okpayauth"));
    }

    @Test
    public void aWrongPinIsRefused() {
        OKmallPasswordActivity pinPad = checkout();
        type(pinPad, "000000");
        // The refusal shows in the note view's text colour turning red; the PIN pad stays open.
        TestSupport.waitFor("refusal", () -> pinPad.noteView.getCurrentTextColor() == Color.RED);
        assertTrue(pinPad.noteView.getText().toString().startsWith("無效的密碼"));
        assertFalse(pinPad.isFinishing());
    }

    /** A card that needs OTP is chosen and charged: the bank's page. */
    OKmallOTPWebActivity bankPage() throws Exception {
        // Added before checkout, so the card list holds two cards and this one is the second row.
        WalletEndpoints.addCard(backend.member(PHONE), "5520000000009876", true);
        OKmallCardlistActivity cards = cards(checkout());
        RecyclerView list = cards.findViewById(R.id.rc_changeCard);
        // Adapter position 1 is the second row; it is found only because cards() has already laid
        // the list out.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        cards.findViewById(R.id.okmall_bottom_btn).performClick();
        OKmallPaymentActivity pay = next(OKmallPaymentActivity.class);
        pay.findViewById(R.id.okmall_bottom_btn).performClick();
        return next(OKmallOTPWebActivity.class);
    }

    @Test
    public void aCardThatNeedsOtpGoesThroughTheBanksPage() throws Exception {
        OKmallOTPWebActivity otp = bankPage();
        android.webkit.WebView bank = otp.findViewById(R.id.wv_register);
        String otpUrl = shadowOf(bank).getLastLoadedUrl();
        // The bank's page is served by the backend under bank/otp/.
        assertTrue(otpUrl.startsWith(backend.url() + "bank/otp/"));

        new URL(otpUrl).openStream().close(); // the member confirms the SMS code on the bank's page
        // The WebViewClient is told a page ending in the otpsuccess string has finished loading,
        // as the bank's success page would.
        shadowOf(bank).getWebViewClient().onPageFinished(bank, otpUrl + "/" + otp.getString(R.string.otpsuccess));
        TestSupport.waitFor("back to the hub", otp::isFinishing);
        assertEquals(MallEndpoints.SHOP + "order/detail/P100", backToShop(nextIntent(OkmallhubActivity.class)));
    }

    @Test
    public void aCheckoutPastTheDeadlineEndsWithTheTimeoutResult() {
        OKmallCardlistActivity cards = cards(checkout());
        // A fixed past time in the pay deadline preference makes the card list's confirm see the
        // deadline as passed.
        AppUtils.setPreference(cards, "PREFENENCE_Payendtime", "2020/01/01 10:00:00"); // 20 minutes went by
        cards.findViewById(R.id.okmall_bottom_btn).performClick();

        Intent exit = nextIntent(OkmallhubActivity.class);
        // The timeout exit carries the "timeout" extra, sends the shop to order/payfail, and no
        // ECAuth charge is ever posted.
        assertEquals("timeout", exit.getStringExtra("timeout"));
        assertEquals(MallEndpoints.SHOP + "order/payfail/P100", backToShop(exit));
        assertEquals(cards.getString(R.string.ReturnMsg2), shownMessage());
        assertFalse(backend.log.contains("POST okpayws/app/ECAuth"));
    }

    @Test
    public void ecPayPostsTheStandInsFormAndReturnsToTheOrder() {
        page().OrderUseEcPay("P200", "T200", "990");
        Intent ecIntent = nextIntent(OkMallToEcPayActivity.class);
        OkMallToEcPayActivity ecPay = Robolectric.buildActivity(OkMallToEcPayActivity.class, ecIntent).setup().get();
        // The form arrives through loadDataWithBaseURL, not loadUrl, so that is what the wait
        // checks.
        TestSupport.waitFor("the form", () -> shadowOf(ecPay.ecPayWebView).getLastLoadDataWithBaseURL() != null);
        String form = shadowOf(ecPay.ecPayWebView).getLastLoadDataWithBaseURL().data;
        // The form posts to the backend's checkout path with the trade number and amount from
        // OrderUseEcPay and submits itself by script.
        assertTrue(form.contains("action='" + backend.url() + "ecpay/Cashier/AioCheckOut/V5'"));
        assertTrue(form.contains("name='MerchantTradeNo' value='T200'"));
        assertTrue(form.contains("name='TotalAmount' value='990'"));
        assertTrue(form.contains("theForm.submit()"));

        // Leaving with back still sets a result, which MainActivity turns into the order page on a
        // fixed store host.
        ecPay.onBackPressed();
        shadowOf(main).receiveResult(ecIntent, shadowOf(ecPay).getResultCode(), shadowOf(ecPay).getResultIntent());
        assertEquals("https://www.store.example/order/detail/P200", shadowOf(shop.webView).getLastLoadedUrl());
    }

    @Test
    public void sharingStartsTheLineAndSmsIntents() {
        page().SharedToLine("好康 分享");
        // Sharing starts its activity through the application, so the intent is read from the
        // application's queue.
        Intent line = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        // The shared text is URL-encoded as UTF-8, with the space written as '+'.
        assertEquals(Uri.parse("line://msg/text/%E5%A5%BD%E5%BA%B7+%E5%88%86%E4%BA%AB"), line.getData());

        page().SharedToSms("好康 分享");
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS intent names no recipient; the text goes in the sms_body extra.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("好康 分享", sms.getStringExtra("sms_body"));
    }

    @Test
    public void anEcPayPageClosedWithoutAResultLeavesTheShopPage() {
        String shown = shadowOf(shop.webView).getLastLoadedUrl();
        page().OrderUseEcPay("P200", "T200", "990");
        Intent ecIntent = nextIntent(OkMallToEcPayActivity.class);
        // The EcPay screen is never built; a cancelled result with no data must leave the shop
        // page's URL as it was.
        shadowOf(main).receiveResult(ecIntent, Activity.RESULT_CANCELED, null);
        assertEquals(shown, shadowOf(shop.webView).getLastLoadedUrl());
    }

    @Test
    public void aPayHubRecreatedDuringThePaymentStillAnswersWithItsOrder() {
        page().OrderUseOkPay("P400", "T400", "100");
        payHubIntent = nextIntent(OkMallToOkPayHub.class);
        ActivityController<OkMallToOkPayHub> hub = Robolectric.buildActivity(OkMallToOkPayHub.class, payHubIntent).setup();
        // The wallet hub intent is taken off the queue but never built, so the payment is still
        // open when the pay hub is recreated.
        nextIntent(OkmallhubActivity.class);
        // recreate destroys the pay hub and builds a new instance, which must still know order
        // P400.
        hub.recreate();
        payHub = hub.get();
        // Request code 35102 is passed as written, not read from a started intent as checkout
        // does.
        shadowOf(payHub).callOnActivityResult(35102, Activity.RESULT_CANCELED, null);
        assertTrue(payHub.isFinishing());
        // The result intent's "OK_PAY_Result" extra is an OkMallToOkPayResult whose OriOrderId
        // must still be the order the pay hub started with.
        assertEquals("P400", ((OkMallToOkPayResult) shadowOf(payHub).getResultIntent().getSerializableExtra("OK_PAY_Result")).OriOrderId);
    }

    @Test
    public void aFailedOrderLookupAfterTheBanksPageStillReturnsToTheHub() throws Exception {
        OKmallOTPWebActivity otp = bankPage();
        android.webkit.WebView bank = otp.findViewById(R.id.wv_register);
        // After the bank's page, the order lookup is answered with status 500.
        backend.onOpen("POST", "okpayws/app/ECOrderInfo", exchange -> Backend.Reply.error(500, "系統忙碌中"));
        String otpUrl = shadowOf(bank).getLastLoadedUrl();
        shadowOf(bank).getWebViewClient().onPageFinished(bank, otpUrl + "/" + otp.getString(R.string.otpsuccess));
        TestSupport.waitFor("back to the hub", otp::isFinishing);
        // The test holds as long as the wallet hub is started; nextIntent's wait is the only
        // check.
        nextIntent(OkmallhubActivity.class);
    }
}
