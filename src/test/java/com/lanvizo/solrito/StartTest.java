/*
 * Drives the launcher screen under Robolectric. The tests cover tab selection, web tab loading and
 * link routing, back handling while the drawer is open, and the member code and profile fetched at
 * start. Each test gets a fresh Backend from TestSupport.backend(), which also clears the member
 * statics in AppUtils. So every launch begins logged out unless a test stores an account first,
 * and tearDown stops the Backend. launch() and webViewOf() are static so other test classes can
 * open the screen the same way.
 */
package com.lanvizo.solrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.core.app.ApplicationProvider;

import app.auth.WebHomeFragment;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.APIClient;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds the screen from the package's own launch intent, so it starts as the home screen
     * would start it; setup() takes it through create, start and resume before it is returned.
     */
    static MainActivity launch() {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return controller.get();
    }

    /**
     * fragments is indexed by tab position; the cast throws for a tab whose fragment is not a
     * WebHomeFragment, such as tab 3, the store map.
     */
    static WebView webViewOf(MainActivity activity, int tab) {
        return ((WebHomeFragment) activity.fragments.get(tab)).webView;
    }

    @Test
    public void theLauncherStartsOnTheHomeTabWithTheTabBar() {
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_tab).getVisibility());
        // Tab 2 is home: the pager starts there and only its button is selected.
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.ibtn_home).isSelected());
        assertFalse(activity.findViewById(R.id.ibtn_gift).isSelected());
        // TestSupport.backend() cleared the stored account, so the logged-out drawer header is the
        // one shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_nav_header_unlogin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_nav_header_login).getVisibility());
    }

    @Test
    public void eachWebTabLoadsItsPageAndTheCurrentTabReloadsOnASecondTap() {
        MainActivity activity = launch();
        activity.findViewById(R.id.ibtn_notification).performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
        // The shadow records each loadUrl, so the last URL shows what a tap asked for: tab 0 loads
        // the domain plus mailbox, and tab 4 the domain plus offer.
        assertEquals(APIClient.WEBIVEW_DOMAIN + "mailbox", shadowOf(webViewOf(activity, 0)).getLastLoadedUrl());

        activity.findViewById(R.id.ibtn_game).performClick();
        assertTrue(activity.findViewById(R.id.ibtn_game).isSelected());
        assertEquals(APIClient.WEBIVEW_DOMAIN + "offer", shadowOf(webViewOf(activity, 4)).getLastLoadedUrl());

        activity.findViewById(R.id.ibtn_home).performClick();
        WebView home = webViewOf(activity, 2);
        assertEquals(APIClient.WEBIVEW_DOMAIN, shadowOf(home).getLastLoadedUrl());
        // Loading another page by hand moves the last URL off the root, so the check after the
        // second tap passes only if that tap loaded the root again.
        home.loadUrl(APIClient.WEBIVEW_DOMAIN + "somewhere");
        activity.findViewById(R.id.ibtn_home).performClick();
        assertEquals(APIClient.WEBIVEW_DOMAIN, shadowOf(home).getLastLoadedUrl());
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndTheAppsOwnPagesStayInTheTab() {
        MainActivity activity = launch();
        activity.findViewById(R.id.ibtn_game).performClick();
        WebView offer = webViewOf(activity, 4);
        WebViewClient client = shadowOf(offer).getWebViewClient();
        // false keeps a page of the app's own domain inside the WebView; true means the client
        // sent the URL elsewhere, here as an ACTION_VIEW intent queued on the activity's shadow
        // with the same address.
        assertFalse(client.shouldOverrideUrlLoading(offer, APIClient.WEBIVEW_DOMAIN + "offer/2"));
        assertTrue(client.shouldOverrideUrlLoading(offer, "https://outside.example/page"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://outside.example/page", opened.getDataString());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation so only the closing slide needs frames; waitFor runs the looper
        // until the drawer reports open.
        drawer.openDrawer(GravityCompat.START, false);
        TestSupport.waitFor("drawer open", () -> drawer.isDrawerOpen(GravityCompat.START));

        activity.onBackPressed();
        // At most 100 frames of 16 ms, about 1.6 s of looper time, stopping as soon as the drawer
        // reports closed.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll(); // the frames that slide the drawer out
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Still on tab 2 and not finishing, so back was used up by closing the drawer rather than
        // by leaving the screen.
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withNoStoredCodeTheStartFetchesOne() {
        MainActivity activity = launch();
        // No code is stored at start, so the launch asks the Backend for one off the main thread;
        // the wait ends once AppUtils.userName is filled.
        TestSupport.waitFor("a code", () -> AppUtils.userName != null && !AppUtils.userName.isEmpty());
        // The code must be one the Backend issued and must also be saved under the code
        // preference.
        assertTrue(backend.codes.containsKey(AppUtils.userName));
        assertEquals(AppUtils.userName, AppUtils.getPreference(activity, "code"));
    }

    @Test
    public void aStoredAccountShowsTheMemberInTheDrawerAndSavesTheBarcode() {
        // The member, account and code are stored before the launch, since the activity reads them
        // as it starts.
        backend.addMember("0911222333", "abc123");
        Context context = ApplicationProvider.getApplicationContext();
        AppUtils.setPreference(context, "account", "0911222333");
        AppUtils.setPreference(context, "code", backend.issueCode());

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        // The profile arrives off the main thread; waitFor idles the looper until AppUtils.profile
        // is set.
        TestSupport.waitFor("the profile", () -> AppUtils.profile != null);
        // The barcode is kept twice: as a preference and as a JPEG of the same name in the barcode
        // directory.
        assertEquals("M11222333", AppUtils.getPreference(activity, "barcode"));
        assertTrue(new File(AppUtils.getBarcodeDirectory(activity), "M11222333.jpg").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_nav_header_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_nav_header_unlogin).getVisibility());
        assertEquals("0911222333", ((android.widget.TextView) activity.findViewById(R.id.tv_nav_name)).getText().toString());
        // back on the screen with the loaded profile, which has no name: the header keeps the account
        controller.pause().resume();
        assertEquals("0911222333", ((android.widget.TextView) activity.findViewById(R.id.tv_nav_name)).getText().toString());
    }

    @Test
    public void theReturnButtonOnTheStoreTabDoesNothing() {
        // Tab 3 is the store tab; pressing return there leaves the pager where it is.
        MainActivity activity = launch();
        activity.findViewById(R.id.ibtn_store).performClick();
        activity.findViewById(R.id.ibtn_return).performClick();
        assertEquals(3, activity.viewPager.getCurrentItem());
    }
}
