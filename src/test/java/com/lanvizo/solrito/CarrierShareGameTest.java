/*
 * Covers binding and unbinding an e-invoice carrier code, the Share web page and the Game web
 * page, building screens with FeaturesTest's start, next and text helpers. setUp gives the member
 * a name and an address in the Backend profile, and copies the account, an issued code and a
 * Gson-parsed Profile into the static AppUtils fields the screens read. The tests then compare the
 * Backend's stored profile with AppUtils.profile to check that both copies change. The JavaScript
 * bridges are taken from the shadow WebView under the name "Android" and called directly, the way
 * page script would call them.
 */
package com.lanvizo.solrito;

import static com.lanvizo.solrito.FeaturesTest.next;
import static com.lanvizo.solrito.FeaturesTest.start;
import static com.lanvizo.solrito.FeaturesTest.text;
import static com.lanvizo.solrito.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import app.jsbridge.GameJsBridge;
import app.jsbridge.ShareJsBridge;
import app.solrito.util.AppUtils;

import com.google.gson.Gson;
import com.lanvizo.solrito.api.model.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** The e-invoice carrier, the Share page and the Game page. */
@RunWith(RobolectricTestRunner.class)
public class CarrierShareGameTest {
    final Context context = ApplicationProvider.getApplicationContext();
    Backend backend;
    Backend.Member member;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        member = backend.addMember(FeaturesTest.ACCOUNT, "abc123");
        // These fields feed the Share test's expected script. The name is lastname followed by
        // firstname, and the address is city, area and address joined with no separator.
        member.profile.put("lastname", "王").put("firstname", "小明").put("city", "臺北市").put("area", "信義區").put("address", "松高路1號");
        AppUtils.setPreference(context, "account", FeaturesTest.ACCOUNT);
        AppUtils.account = FeaturesTest.ACCOUNT;
        AppUtils.userName = backend.issueCode();
        // Parsing the same JSON that the Backend holds makes the cached profile start out equal to
        // the server's copy.
        AppUtils.profile = new Gson().fromJson(member.profile.toString(), Profile.class);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * With no carrier in the profile, the barcode row on the carrier list leads to the bind
     * screen. The unbind test presets a carrier and reaches the logout screen instead.
     */
    private BarcodeLoginActivity loginScreen() {
        InvoiceCarrierListActivity list = start(InvoiceCarrierListActivity.class, new Intent(context, InvoiceCarrierListActivity.class));
        list.findViewById(R.id.rl_barcode).performClick();
        return next(list, BarcodeLoginActivity.class);
    }

    @Test
    public void aValidCarrierCodeIsBoundAndShownAsABarcode() {
        BarcodeLoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.et_cellphone)).setText("/ab12.+-");
        // The lowercase input ends up stored and shown in uppercase, so the screen uppercases the
        // code before sending it.
        login.sendButton.performClick();
        // The wait ends only once the Backend has stored the code and the screen has finished,
        // which is why AppUtils.profile can be asserted straight after.
        waitFor("the carrier", () -> "/AB12.+-".equals(member.profile.optString("invoice_carrier")) && login.isFinishing());
        assertEquals("/AB12.+-", AppUtils.profile.invoice_carrier);

        BarcodeLogoutActivity shown = next(login, BarcodeLogoutActivity.class);
        assertEquals("/AB12.+-", text(shown, R.id.tv_barcode));
        assertNotNull(((ImageView) shown.findViewById(R.id.iv_barcode)).getDrawable());
    }

    @Test
    public void anInvalidCarrierCodeIsRefusedBeforeAnyRequest() {
        BarcodeLoginActivity login = loginScreen();
        // The log size is recorded before the click. An unchanged size afterwards shows that
        // validation rejected the five-character code without sending a request, unlike the
        // eight-character code accepted above.
        int requests = backend.log.size();
        ((EditText) login.findViewById(R.id.et_cellphone)).setText("/AB12");
        login.sendButton.performClick();
        assertEquals("手機條碼格式錯誤，請重新輸入", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, backend.log.size());
        assertFalse(login.isFinishing());
    }

    @Test
    public void unbindClearsTheCarrierAfterTheConfirm() throws Exception {
        member.profile.put("invoice_carrier", "/AB12345");
        AppUtils.profile.invoice_carrier = "/AB12345";
        InvoiceCarrierListActivity list = start(InvoiceCarrierListActivity.class, new Intent(context, InvoiceCarrierListActivity.class));
        list.findViewById(R.id.rl_barcode).performClick();
        BarcodeLogoutActivity logout = next(list, BarcodeLogoutActivity.class);
        logout.logoutButton.performClick();
        // The logout button only opens a confirm dialog. The next assertion checks that nothing
        // has been cleared before the positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("/AB12345", member.profile.getString("invoice_carrier"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unbinding leaves an empty string on both sides, not a missing value.
        waitFor("the unbind", () -> member.profile.optString("invoice_carrier").isEmpty() && logout.isFinishing());
        assertEquals("", AppUtils.profile.invoice_carrier);
    }

    @Test
    public void theSharePageLoadsAndReSetPushesTheProfileIntoIt() {
        // With the cached profile cleared, the values in the expected script can only come from
        // the member's backend profile set in setUp.
        AppUtils.profile = null;
        ShareActivity share = start(ShareActivity.class, new Intent(context, ShareActivity.class));
        assertEquals("https://shop.example/share", shadowOf(share.webView).getLastLoadedUrl());

        ((ShareJsBridge) shadowOf(share.webView).getJavascriptInterface("Android")).ReSetSolriToUserInfo();
        waitFor("the profile in the page", () -> ("javascript:javascriptTest.mobileSettUserInfo("
                + "'true','0912345678','王小明','臺北市信義區松高路1號','')").equals(shadowOf(share.webView).getLastEvaluatedJavascript()));
    }

    @Test
    public void theGamesStartPersonalAreaGoesBackOrClosesTheScreen() {
        GameActivity game = start(GameActivity.class, new Intent(context, GameActivity.class));
        assertEquals("https://app.example/games", shadowOf(game.webView).getLastLoadedUrl());
        GameJsBridge bridge = (GameJsBridge) shadowOf(game.webView).getJavascriptInterface("Android");

        // When the WebView can go back, startPersonalArea navigates back once and keeps the screen
        // open. When it cannot, the screen finishes.
        shadowOf(game.webView).setCanGoBack(true);
        bridge.startPersonalArea("");
        waitFor("going back", () -> shadowOf(game.webView).getGoBackInvocations() == 1);
        assertFalse(game.isFinishing());

        shadowOf(game.webView).setCanGoBack(false);
        bridge.startPersonalArea("");
        waitFor("closing", game::isFinishing);
    }
}
