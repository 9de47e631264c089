/*
 * Tests how incoming Firebase messages become notifications and where tapping them leads, how a
 * new messaging token is stored and sent, how the widget follows login and logout, and when an
 * update is offered. push() feeds a hand-built message into the messaging service and returns the
 * tap intent of the last notification posted. playOffersUpdate() plays Play's part by handing
 * update info to the app's own callback. The widget test walks the real login, launcher and
 * member-center screens, waiting for each profile load's widget redraw so that it cannot land
 * after the logout.
 */
package com.lanvizo.solrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import app.callbacks.DispatchCallback;
import app.solrito.util.AppUtils;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.messaging.RemoteMessage;
import com.lanvizo.okpay.OfferNotificationActivity;
import com.lanvizo.solrito.service.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import standin.MallEndpoints;

/** Push messages, the home-screen widget and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class PushWidgetUpdateTest {
    /**
     * Shares the member phone with LoginTest, so that class's login helpers work with the member
     * added in setUp.
     */
    static final String PHONE = LoginTest.PHONE;
    private Backend backend;
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        backend.addMember(PHONE, "abc123");
        // Each test starts with the app marked inactive; the update tests take the flag turning
        // true as the sign that the update check has finished.
        SolriToApplication.appActive = false;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A message as FCM hands it to the service: a notification part and a data part. */
    static Intent push(String clickAction, String collectId) {
        // The keys follow FCM's bundle layout: from is the sender, the gcm.n keys make the
        // notification part, and SolriToApp is a data key that carries the collect id.
        Bundle fcm = new Bundle();
        fcm.putString("from", "100000000000");
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.title", "優惠");
        fcm.putString("gcm.n.body", "新優惠上架");
        fcm.putString("gcm.n.click_action", clickAction);
        fcm.putString("SolriToApp", collectId);
        // A fresh service is built and created for each message and handed the message directly,
        // the way FCM would deliver it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(fcm));
        Notification[] posted = shadowOf(ApplicationProvider.<Context>getApplicationContext()
                .getSystemService(NotificationManager.class)).getAllNotifications().toArray(new Notification[0]);
        // Uses the last notification posted, so notifications left by earlier pushes in the same
        // test do not matter; fails if none was posted.
        Notification last = posted[posted.length - 1];
        assertEquals("新優惠上架", last.extras.getString(Notification.EXTRA_TEXT));
        // The intent saved in the content PendingIntent is what tapping the notification would
        // start.
        return shadowOf(last.contentIntent).getSavedIntent();
    }

    @Test
    public void anOfferMessageOpensTheOfferScreenWithItsCollectId() {
        Intent tap = push("OKNotify_Action", "C-778");
        assertEquals(OfferNotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("C-778", tap.getStringExtra("SolriToApp"));
        // The channel check reads the first notification of this test, which is the one push just
        // posted.
        assertEquals(context.getString(R.string.CHANNEL_ID), shadowOf(context.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).getChannelId());
    }

    @Test
    public void aGiftMessageGoesThroughMainActivityToTheCampaignCenter() {
        Intent tap = push("OKNotify_Gift", "");
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Built with the tap intent, the launcher passes the gift action on by starting the
        // campaign center for a result.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(ActiveCenterActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsStoredAndReachesTheStandInOnlyForALoggedInMember() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        assertEquals("token-1", AppUtils.getPreference(context, "fcm_token"));
        assertFalse(backend.log.contains("PATCH api/member/fcm_token"));

        // An account and an issued code make the member count as logged in, so the second token is
        // sent and shows up in the member's data once the request lands.
        AppUtils.account = PHONE;
        AppUtils.userName = backend.issueCode();
        service.onNewToken("token-2");
        TestSupport.waitFor("token", () -> "token-2".equals(backend.member(PHONE).data.get("fcm_token")));
    }

    @Test
    public void theWidgetShowsTheBarcodeAfterLoginAndTheLoginIconAfterLogout() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        // Robolectric's widget shadow inflates the provider's layout; getViewFor gives the views
        // as last updated, so they are fetched again after each change.
        int id = shadowOf(widgets).createWidget(OkAppWidget.class, R.layout.ok_app_widget);
        View widget = shadowOf(widgets).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_widgetlogin).getVisibility());
        widget.findViewById(R.id.iv_widgetlogin).performClick();
        // Clicking the login icon starts the login screen through the application context, so the
        // intent is taken from the application's shadow.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), open.getComponent().getClassName());

        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class, open).setup().get();
        LoginTest.submitPassword(login, "abc123");
        app.auth.LoginFragment page = LoginTest.page(login);
        TestSupport.waitFor("SMS code", () -> page.captchaFragment != null && page.captchaFragment.codeInput != null
                && backend.member(PHONE).data.containsKey("sms_code"));
        page.captchaFragment.codeInput.setText((String) backend.member(PHONE).data.get("sms_code"));
        page.captchaFragment.resendButton.performClick();
        TestSupport.waitFor("login done", login::isFinishing);
        widget = shadowOf(widgets).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_widgetbarcode).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.iv_widgetlogin).getVisibility());
        assertEquals("M123*****", ((TextView) widget.findViewById(R.id.tv_widgetbarcode_text)).getText().toString());

        widget.findViewById(R.id.iv_widgetbarcode).performClick();
        open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Counts broadcasts before the launcher starts, so the wait below can tell when the
        // launcher's own widget updates have been sent.
        int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // the launcher's own profile load ends with a widget update: let it land before logging out
        TestSupport.waitFor("the launcher's profile", () ->
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() >= broadcasts + 2);
        main.findViewById(R.id.rl_nav_profile).performClick();
        SolritoMemberCenterActivity center = Robolectric.buildActivity(SolritoMemberCenterActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // the center's own profile load redraws the widget too: let it land before logging out
        TestSupport.waitFor("the member center", () -> center.nameView.getText().toString().endsWith("**"));
        // Logging out finishes the member center and redraws the widget, back to the login icon
        // and without the barcode.
        center.findViewById(R.id.btn_logout).performClick();
        TestSupport.waitFor("logged out", center::isFinishing);
        widget = shadowOf(widgets).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_widgetlogin).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.iv_widgetbarcode).getVisibility());
    }

    /** Play's part: update info for the given version code, handed to the app's own callback. */
    static void playOffersUpdate(MainActivity main, int versionCode) {
        // The fake manager reports an available update with the given version code. The app's
        // DispatchCallback is attached as the success listener, so the info reaches the same code
        // that Play's answer would.
        FakeAppUpdateManager play = new FakeAppUpdateManager(main);
        play.setUpdateAvailable(versionCode);
        play.getAppUpdateInfo().addOnSuccessListener(new DispatchCallback(0, main));
    }

    @Test
    public void aNewerServerVersionIsOfferedAndSkippingStoresIt() {
        MallEndpoints.RELEASES.put(118, "1.17.1");
        MainActivity main = StartTest.launch();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog); // Play says nothing by itself
        playOffersUpdate(main, 118);
        TestSupport.waitFor("the prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The negative button skips the offered version: its name is stored as version_name and
        // the app is marked active.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor("skipped", () -> "1.17.1".equals(AppUtils.getPreference(context, "version_name")));
        assertTrue(SolriToApplication.appActive);
    }

    @Test
    public void anOlderServerVersionShowsNothing() {
        // Release 116 is listed and offered; once appActive turns true the check is over, and the
        // latest dialog must not be an alert.
        MallEndpoints.RELEASES.put(116, "1.16.5");
        MainActivity main = StartTest.launch();
        playOffersUpdate(main, 116);
        TestSupport.waitFor("the answer", () -> SolriToApplication.appActive);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !(shown instanceof AlertDialog));
    }
}
