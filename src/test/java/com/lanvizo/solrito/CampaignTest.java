/*
 * Drives the campaign screens end to end under Robolectric against a Backend that each test starts
 * in setUp and stops in tearDown. setUp registers one member and fills the static AppUtils account
 * and userName fields so the screens send requests as that member. seed then writes the lottery
 * data those screens fetch. Helpers build activities, follow the next started Intent, and poll
 * with waitFor because views fill in only after the backend answers. The tests cover banner counts
 * and routing by click type, the banner scroll ending on destroy, invoice paging, prize lookup,
 * gift tabs, and the empty state when nothing is seeded.
 */
package com.lanvizo.solrito;

import static com.lanvizo.solrito.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.ObtainListFragment;
import app.lottery.FragmentListPagerAdapter;
import app.lottery.LotteryInvoiceAdapter;
import app.lottery.ObtainAdapter;
import app.lottery.TicketTabPagerAdapter;
import app.solrito.util.AppUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
    private Backend backend;
    private Backend.Member member;

    @Before
    public void setUp() throws Exception {
        // A fresh Backend for every test keeps its request log and member data from leaking
        // between tests; tearDown stops it.
        backend = TestSupport.backend();
        member = backend.addMember("0912345678", "abc123");
        // AppUtils fields are static, so they are set again for each test rather than carried over
        // from the previous one.
        AppUtils.account = "0912345678";
        // userName holds a code issued by the backend, not a person's name.
        AppUtils.userName = backend.issueCode();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** One campaign C1 with 12 invoices (the first a winner of G1, the second of a gift not held), three banners, three gifts. */
    private void seed() throws Exception {
        // Invoice numbers run from AB00000010 to AB00000021, since i goes from 0 to 11 and the
        // suffix is 10 + i. Only the first two get InvoiceType B. Only the first gets GiftID G1;
        // the rest point at G404, which no seeded gift has.
        JSONArray invoices = new JSONArray();
        for (int i = 0; i < 12; i++) {
            invoices.put(new JSONObject().put("InvoiceNum", "AB000000" + (10 + i)).put("PayTime", "2024-06-01 12:00")
                    .put("PayStore", "信義店").put("PayPrice", "120").put("InvoiceType", i < 2 ? "B" : "A").put("GiftID", i == 0 ? "G1" : "G404"));
        }
        // Gifts G1 to G3 get QueryTypes T1 to T3. Gift i gets Barcode "471000000000" + i, so G1
        // has 4710000000000, and CouponBarcode "CP000" + i, so G1 has CP0000; later tests check
        // both values.
        JSONArray gifts = new JSONArray();
        String[] types = {"T1", "T2", "T3"};
        for (int i = 0; i < 3; i++) {
            gifts.put(new JSONObject().put("GiftID", "G" + (i + 1)).put("QueryType", types[i]).put("GiftType", "A")
                    .put("GiftCaption", "咖啡券" + types[i]).put("ActiveCaption", "夏日抽獎").put("GiftGroup", "飲品")
                    .put("ShowDate", "2024-12-31").put("Barcode", "471000000000" + i).put("CouponBarcode", "CP000" + i));
        }
        // The three ads carry click types A, B and c, in the same order as the screens array in
        // the banner test. Campaign C1's DetailUrl is the page the content screen is expected to
        // load.
        member.data.put("lottery", new JSONObject().put("QA_Url", backend.url() + "web/qa")
                .put("ads", new JSONArray()
                        .put(new JSONObject().put("ActiveID", "C1").put("ClickType", "A").put("ClickAction", backend.url() + "web/c1"))
                        .put(new JSONObject().put("ClickType", "B").put("ClickAction", backend.url() + "web/tab"))
                        .put(new JSONObject().put("ClickType", "c").put("ClickAction", backend.url() + "web/banner")))
                .put("campaigns", new JSONArray().put(new JSONObject().put("ActiveID", "C1")
                        .put("DetailUrl", backend.url() + "web/c1").put("invoices", invoices)))
                .put("gifts", gifts));
    }

    /**
     * Consumes the next started Intent, fails unless it targets the given class, and then runs the
     * full create-start-resume lifecycle on it. Unlike FeaturesTest.next, it does not skip starts
     * of other classes.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the tasks queued on the main looper, so a page selected with setCurrentItem has its
     * fragment view before the test reaches into it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ActiveCenterActivity center() {
        ActiveCenterActivity center = Robolectric.buildActivity(ActiveCenterActivity.class).setup().get();
        // The wait ends either when the pager has an adapter or when the no-list view is visible,
        // so the same helper serves both the seeded tests and the empty test. It also requires
        // that the adlottery request has been logged and that the activity is not finishing.
        waitFor("the banners", () -> backend.log.contains("POST api/member/adlottery") && !center.isFinishing()
                && (center.viewPager.getAdapter() != null || center.findViewById(R.id.tv_no_list).getVisibility() == View.VISIBLE));
        return center;
    }

    private ActiveContentActivity campaignList() {
        // The ContentData is built directly with registered count 12, winning count 2, campaign C1
        // and its detail URL, which skips the center and lottery list.
        Intent intent = new Intent().putExtra("AC_CONTENT_DATA", new ActiveContentActivity.ContentData("12", "2", "C1", backend.url() + "web/c1"));
        ActiveContentActivity content = Robolectric.buildActivity(ActiveContentActivity.class, intent).setup().get();
        content.findViewById(R.id.btn_go_lottery_list).performClick();
        // Waiting on child views rather than on the adapter means at least one invoice row has
        // been laid out.
        waitFor("the first page", () -> content.lotteryList.getChildCount() > 0);
        return content;
    }

    @Test
    public void theCenterShowsBannersAndGiftCountAndEachBannerTypeOpensItsScreen() throws Exception {
        seed();
        ActiveCenterActivity center = center();
        // Three seeded ads give three banner pages and three indicator buttons.
        assertEquals(3, center.viewPager.getAdapter().getCount());
        assertEquals(3, center.radioGroup.getChildCount());
        assertEquals(View.VISIBLE, center.findViewById(R.id.iv_gift_number).getVisibility());

        String[] screens = {"ActiveContentActivity", "MainActivity", "ActiveProblemAndLotteryActivity"};
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            // Passing false to setCurrentItem switches pages without smooth scrolling, so the idle
            // call that follows is enough to attach the page's view.
            center.viewPager.setCurrentItem(i, false);
            idle();
            ((FragmentListPagerAdapter) center.viewPager.getAdapter()).getItem(i).getView()
                    .findViewById(R.id.iv_activityBanner).performClick();
            // Each banner click should start exactly one activity, and the next loop pass reads
            // the next one.
            opened[i] = shadowOf(center).getNextStartedActivity();
            assertEquals("com.lanvizo.solrito." + screens[i], opened[i].getComponent().getClassName());
        }
        ActiveContentActivity.ContentData data = (ActiveContentActivity.ContentData) opened[0].getSerializableExtra("AC_CONTENT_DATA");
        // The center derives these counts from the seeded invoices: twelve in all, and two marked
        // as winners in seed's description.
        assertEquals("12", data.regCount);
        assertEquals("2", data.winCount);
        assertEquals(backend.url() + "web/tab", opened[1].getStringExtra("TabFragmentUrl"));
        Activity page = Robolectric.buildActivity(ActiveProblemAndLotteryActivity.class, opened[2]).setup().get();
        assertEquals(backend.url() + "web/banner", shadowOf((android.webkit.WebView) page.findViewById(R.id.wb_ac)).getLastLoadedUrl());
    }

    @Test
    public void closingTheCenterEndsItsBannerScroll() throws Exception {
        seed();
        // Threads already running BannerPageListener code, for example left from earlier tests in
        // the same JVM, are recorded first so that only this activity's threads are watched.
        Set<Thread> earlier = bannerScrollThreads();
        ActivityController<ActiveCenterActivity> controller = Robolectric.buildActivity(ActiveCenterActivity.class).setup();
        Set<Thread> scroll = new HashSet<>();
        waitFor("the banner scroll", () -> {
            scroll.addAll(bannerScrollThreads());
            scroll.removeAll(earlier);
            return !scroll.isEmpty();
        });
        // The lifecycle is stepped through pause, stop and destroy in Android's order. The test
        // then waits until every thread collected above has ended.
        controller.pause().stop().destroy();
        waitFor("the banner scroll to end", () -> scroll.stream().noneMatch(Thread::isAlive));
    }

    private static Set<Thread> bannerScrollThreads() {
        Set<Thread> found = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                // startsWith also matches nested and anonymous classes of BannerPageListener,
                // whose names extend the listener's name with a dollar suffix.
                if (frame.getClassName().startsWith(ActiveCenterActivity.BannerPageListener.class.getName())) {
                    found.add(thread);
                }
            }
        });
        return found;
    }

    @Test
    public void theLotteryListOpensACampaignWhoseInvoicesPageInOnScroll() throws Exception {
        seed();
        ActiveCenterActivity center = center();
        center.findViewById(R.id.rl_activity_lottery).performClick();
        ActiveProblemAndLotteryActivity lotteries = next(center, ActiveProblemAndLotteryActivity.class);
        // The seeded data has one campaign, so the list should settle at exactly one row.
        waitFor("the campaign list", () -> lotteries.recyclerView.getChildCount() == 1);
        lotteries.recyclerView.getChildAt(0).performClick();
        ActiveContentActivity content = next(lotteries, ActiveContentActivity.class);
        assertEquals("12", text(content, R.id.tv_invoice_reg_count));
        assertEquals(backend.url() + "web/c1", shadowOf((android.webkit.WebView) content.findViewById(R.id.wb_ac_content)).getLastLoadedUrl());

        content.findViewById(R.id.btn_go_lottery_list).performClick();
        LotteryInvoiceAdapter adapter = (LotteryInvoiceAdapter) content.lotteryList.getAdapter();
        // The first page holds 10 of the 12 invoices. Scrolling far past the end loads the
        // remaining 2, and the last of those is index 11, AB00000021.
        waitFor("the first page", () -> adapter.invoices.size() == 10);
        content.lotteryList.scrollBy(0, 100_000);
        waitFor("the second page", () -> adapter.invoices.size() == 12);
        assertEquals("AB00000021", adapter.invoices.get(11).InvoiceNum);
    }

    @Test
    public void aWinningInvoiceOpensThePrizeWithItsBarcode() throws Exception {
        seed();
        ActiveContentActivity content = campaignList();
        RecyclerView list = content.lotteryList;
        // Position 1 is the invoice whose GiftID is G404, which matches no gift, so the screen
        // shows a toast instead of opening a prize.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("the missing prize", () -> "查無此筆資訊.".equals(ShadowToast.getTextOfLatestToast()));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // peekNextStartedActivity leaves the Intent in place, so next can still consume it once
        // the prize lookup has finished.
        waitFor("the prize", () -> shadowOf(content).peekNextStartedActivity() != null);
        ActiveObtainContentActivity prize = next(content, ActiveObtainContentActivity.class);
        // Position 0 holds G1, so the prize screen shows that gift's caption and its CouponBarcode
        // CP0000.
        assertEquals("咖啡券T1", text(prize, R.id.tv_obtain_productName));
        assertEquals("CP0000", text(prize, R.id.tv_obtain_barcode_content));
        assertNotNull(((ImageView) prize.findViewById(R.id.iv_obtain)).getDrawable());
    }

    @Test
    public void theGiftTabsListT1T2T3AndABarcodeOpensFullScreen() throws Exception {
        seed();
        ActiveCenterActivity center = center();
        center.findViewById(R.id.rl_activity_obtain).performClick();
        ActiveObtainActivity gifts = next(center, ActiveObtainActivity.class);
        TicketTabPagerAdapter tabs = (TicketTabPagerAdapter) gifts.viewPager.getAdapter();
        for (int i = 0; i < 3; i++) {
            gifts.viewPager.setCurrentItem(i, false);
            ObtainListFragment tab = (ObtainListFragment) tabs.getItem(i);
            // Each tab lists gifts of one QueryType. Every type appears once in the seeded data,
            // so each tab settles at one row, whose caption ends in that type's name.
            waitFor("tab " + i, () -> tab.list != null && tab.list.getChildCount() == 1);
            assertEquals("咖啡券T" + (i + 1), ((ObtainAdapter) tab.list.getAdapter()).obtainData.List.get(0).GiftCaption);
        }
        assertEquals("領取時間：2024-12-31", ((TextView) ((ObtainListFragment) tabs.getItem(1)).list.getChildAt(0)
                .findViewById(R.id.tv_obtain_item_show_date)).getText().toString());

        ((ObtainListFragment) tabs.getItem(0)).list.getChildAt(0).performClick();
        ActiveObtainContentActivity prize = next(gifts, ActiveObtainContentActivity.class);
        prize.findViewById(R.id.cv_obtain_open_product_barcode).performClick();
        Intent intent = shadowOf(prize).peekNextStartedActivity();
        // The barcode passed on is G1's Barcode field, not its CouponBarcode.
        assertEquals("4710000000000", intent.getStringExtra("Barcode"));
        ActiveObtainBarcodeScale scale = next(prize, ActiveObtainBarcodeScale.class);
        assertNotNull(((ImageView) scale.findViewById(R.id.iv_barcode_scale)).getDrawable());
    }

    @Test
    public void emptyAnswersShowTheEmptyState() {
        // No seed call here, so the lottery data is empty and the center takes its empty branch:
        // the no-list text is shown and the pager is hidden.
        ActiveCenterActivity center = center();
        assertEquals(View.VISIBLE, center.findViewById(R.id.tv_no_list).getVisibility());
        assertEquals(View.GONE, center.viewPager.getVisibility());
        center.findViewById(R.id.rl_activity_lottery).performClick();
        ActiveProblemAndLotteryActivity lotteries = next(center, ActiveProblemAndLotteryActivity.class);
        waitFor("the empty list", () -> lotteries.findViewById(R.id.tv_no_list).getVisibility() == View.VISIBLE);
    }
}
