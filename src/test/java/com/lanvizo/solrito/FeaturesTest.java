/*
 * Tests the points card, coupons, member offers and favorites screens against a Backend created
 * for each test, and provides static helpers that CarrierShareGameTest imports. setUp copies a
 * registered member into the static AppUtils fields. Each test then writes lists into member.data,
 * opens a screen, and waits with waitFor until the list fills from the backend. next walks through
 * started activities until it finds the wanted type, row forces a layout so that RecyclerView rows
 * exist, and items packs JSONObjects into a JSONArray.
 */
package com.lanvizo.solrito;

import static com.lanvizo.solrito.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.solrito.util.AppUtils;

import com.google.gson.Gson;
import com.lanvizo.solrito.api.model.Profile;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import ui.EmptyViewHelper;

/** Card and points, coupons, member offers, favorites. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {
    /**
     * Shared with CarrierShareGameTest, which registers the member under the same number.
     */
    static final String ACCOUNT = "0912345678";
    final Context context = ApplicationProvider.getApplicationContext();
    Backend backend;
    Backend.Member member;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        member = backend.addMember(ACCOUNT, "abc123");
        member.profile.put("lastname", "王").put("firstname", "小明");
        AppUtils.setPreference(context, "account", ACCOUNT);
        AppUtils.account = ACCOUNT;
        AppUtils.userName = backend.issueCode();
        AppUtils.profile = new Gson().fromJson(member.profile.toString(), Profile.class);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the returned activity is already showing its
        // layout.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the activity started, started the way Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        // Started Intents for other classes are consumed and thrown away, so a screen that starts
        // several activities still yields the wanted one.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        return start(type, intent);
    }

    static View row(RecyclerView list, int position) {
        // Robolectric views have no size until they are laid out, and RecyclerView creates rows
        // only during layout. The fixed 1080 by 1920 bounds make rows appear, and position is a
        // child index that is valid only for rows that fit in those bounds.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static JSONArray items(JSONObject... items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) array.put(item);
        return array;
    }

    @Test
    public void theCardShowsThePointsAndItsDetailListsTheLog() throws Exception {
        // The card should show the balance as given, 1200. The log rows print positive amounts
        // with a leading plus and negative amounts with their minus, as in +300 and -100.
        member.data.put("bonus", 1200);
        member.data.put("bonusLog", items(new JSONObject().put("created_at", "2024-05-01").put("reason", "購物").put("bonus", 300),
                new JSONObject().put("created_at", "2024-05-02").put("reason", "兌換").put("bonus", -100)));
        // The member center cell at index 9 must be the one that opens CardActivity.
        Intent cell = TestSupport.memberCenterCell(9);
        assertEquals(CardActivity.class.getName(), cell.getComponent().getClassName());
        CardActivity card = start(CardActivity.class, cell);
        waitFor("the points", () -> text(card, R.id.ok_point).equals("1200"));

        card.findViewById(R.id.browse_ok_detail).performClick();
        PointActivity points = next(card, PointActivity.class);
        // The points screen shows the balance as soon as it is set up, while its log list still
        // has to be waited for.
        assertEquals("1200", text(points, R.id.valid_point));
        waitFor("the log", () -> points.bonusLogs.size() == 2);
        View first = row(points.recyclerView, 0);
        assertEquals("購物", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("+300 點", ((TextView) first.findViewById(R.id.value)).getText().toString());
        assertEquals("-100 點", ((TextView) row(points.recyclerView, 1).findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void couponsAreShownUsableAndUsedApartAndAUsableOneOpensItsBarcode() throws Exception {
        // The first coupon is usable: status 0 and a far expiry. The second has status 1 and
        // counts as used. The third has status 0 but expired in 2000. The used tab therefore holds
        // the second and third coupons, labelled used and expired.
        member.data.put("coupons", items(
                new JSONObject().put("name", "九折券").put("barcode", "CP0001").put("expired_at", "2099-12-31 11:59:59").put("status", 0),
                new JSONObject().put("name", "折50元").put("barcode", "CP0002").put("expired_at", "2099-12-31 11:59:59").put("status", 1),
                new JSONObject().put("name", "舊券").put("barcode", "CP0003").put("expired_at", "2000-01-01 11:59:59").put("status", 0)));
        MyCouponListActivity list = start(MyCouponListActivity.class, new Intent(context, MyCouponListActivity.class));
        // All three coupons arrive before filtering, but the usable tab shows only one of them.
        waitFor("the coupons", () -> list.coupons.size() == 3);
        assertEquals(1, list.adapter.getItemCount());

        list.usedTab.performClick();
        assertEquals(2, list.adapter.getItemCount());
        RecyclerView recycler = list.findViewById(R.id.recyclerview);
        assertEquals("已使用", ((TextView) row(recycler, 0).findViewById(R.id.tv_action)).getText().toString());
        assertEquals("已過期", ((TextView) row(recycler, 1).findViewById(R.id.tv_action)).getText().toString());
        row(recycler, 0).findViewById(R.id.tv_action).performClick();
        // Tapping a used coupon starts no screen.
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        list.usableTab.performClick();
        row(recycler, 0).findViewById(R.id.tv_action).performClick();
        CouponBarcodeActivity barcode = next(list, CouponBarcodeActivity.class);
        assertEquals("九折券", text(barcode, R.id.tv_name));
        assertEquals("CP0001", text(barcode, R.id.tv_barcode));
        // Only the date part of the expiry timestamp is shown, with slashes instead of dashes.
        assertEquals("優惠到期日 : 2099/12/31", text(barcode, R.id.tv_expired_date));
    }

    @Test
    public void anOfferRowOpensItsDetail() throws Exception {
        member.data.put("offers", items(new JSONObject().put("collectid", "41").put("name", "會員日").put("content", "全館九折")));
        MemberOfferActivity offers = start(MemberOfferActivity.class, new Intent(context, MemberOfferActivity.class));
        waitFor("the offers", () -> offers.offers.size() == 1);

        row(offers.recyclerView, 0).performClick();
        com.lanvizo.okpay.OfferNotificationActivity detail = next(offers, com.lanvizo.okpay.OfferNotificationActivity.class);
        // The null check keeps text() from failing while the detail view does not exist yet.
        waitFor("the offer", () -> detail.findViewById(R.id.textOfferOneMsg) != null && text(detail, R.id.textOfferOneMsg).equals("全館九折"));
        assertEquals("會員日", text(detail, R.id.textOfferOneTitle));
        // The detail is fetched with its own GET request to PromoMsgOne, not taken from the list
        // data.
        assertTrue(backend.log.stream().anyMatch(r -> r.startsWith("GET api/member/PromoMsgOne/")));
    }

    @Test
    public void aFavoriteIsListedDeletedAndOpensItsPageOnTheHomeTab() throws Exception {
        member.data.put("favorites", items(
                new JSONObject().put("prono", "P1").put("proname", "咖啡").put("price", "120").put("prourl", backend.url() + "web/product/P1"),
                new JSONObject().put("prono", "P2").put("proname", "紅茶").put("price", "80").put("prourl", backend.url() + "web/product/P2")));
        MainActivity main = StartTest.launch();
        main.findViewById(R.id.rl_nav_favorite).performClick();
        FavoriteActivity favorites = next(main, FavoriteActivity.class);
        waitFor("the favorites", () -> favorites.favorites.size() == 2);
        // The price string is shown with a dollar sign in front.
        assertEquals("$120", ((TextView) row(favorites.recyclerView, 0).findViewById(R.id.tv_price)).getText().toString());

        row(favorites.recyclerView, 0).findViewById(R.id.iv_delete).performClick();
        // Deleting the first row removes P1 from the Backend's array and from the screen's list,
        // so P2 moves to row 0.
        waitFor("the delete", () -> ((JSONArray) member.data.get("favorites")).length() == 1 && favorites.favorites.size() == 1);

        row(favorites.recyclerView, 0).performClick();
        // Opening a favorite starts MainActivity and finishes the favorites screen. The Intent is
        // handed to the existing main activity through onNewIntent, as Android would for a
        // launcher already on top.
        Intent open = shadowOf(favorites).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(favorites.isFinishing());
        main.onNewIntent(open);
        // Half a second of main-looper time lets the delayed work run, so the home page's WebView,
        // at index 2, loads the product and the pager switches to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(backend.url() + "web/product/P2", shadowOf(StartTest.webViewOf(main, 2)).getLastLoadedUrl());
        assertEquals(2, main.viewPager.getCurrentItem());
    }

    @Test
    public void anEmptyListShowsTheEmptyMessage() {
        FavoriteActivity favorites = start(FavoriteActivity.class, new Intent(context, FavoriteActivity.class));
        TextView empty = favorites.findViewById(R.id.empty_view);
        waitFor("the answer", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("目前未有收藏商品", empty.getText().toString());

        MemberOfferActivity offers = start(MemberOfferActivity.class, new Intent(context, MemberOfferActivity.class));
        waitFor("the offers answer", () -> offers.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                && text(offers, R.id.empty_view).equals("目前尚無任何專屬訊息"));
        // The static EmptyViewHelper.emptyView points at the empty view of the screen shown most
        // recently, here the offers screen and not the favorites one.
        assertEquals(EmptyViewHelper.emptyView, offers.findViewById(R.id.empty_view));
    }
}
