/*
 * Hosts the main screen: a pager of five fragment pages, a row of tab buttons that mirrors the
 * current page, and a navigation drawer. Tab changes go through selectTab, openTab or the pager
 * directly. The pager's onPageSelected listener reloads web tabs, highlights the matching button
 * and records selectedPage, and openTab can use skipNextPageLoad to suppress one such reload.
 * Lifecycle callbacks read launch and notification extras from the current intent to pick a tab,
 * open other screens and push the cached profile's barcode to the app widgets. The connectivity
 * receiver is registered on resume and removed on pause, while the reload receiver lives from
 * create to destroy.
 */
package com.lanvizo.solrito;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanvizo.solrito.api.ProfileApiTool;
import com.lanvizo.solrito.api.model.Profile;
import com.lanvizo.solrito.widget.MyViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import app.callbacks.ActivityRefreshCallback;
import app.callbacks.BaseProgressActivity;
import app.callbacks.MainExitClickListener;
import app.callbacks.NavTabVisibilityListener;
import app.callbacks.PageSelectRunnable;

import app.auth.HomeFragment;
import app.auth.MailboxWebFragment;
import app.auth.NoOpDismissListener;
import app.auth.OfferWebFragment;
import app.auth.ProfileUpdateCallback;
import app.auth.StoreMapFragment;
import app.auth.WebDomainFragment;
import app.auth.WebHomeFragment;

import app.lottery.FragmentListPagerAdapter;

import app.solrito.util.AppUtils;

import receivers.ConnectivityReceiver;
import receivers.ReloadReceiver;

public class MainActivity extends BaseProgressActivity implements View.OnClickListener {

    public static final int ZERO_TAB = 0;
    /**
     * Pages in pager order. Index 3 holds the StoreMapFragment, and every other index is cast to
     * WebHomeFragment wherever a web tab is expected.
     */
    public final ArrayList fragments;
    /**
     * Tab buttons in the same order as fragments, so button i is highlighted when page i is
     * selected.
     */
    public ArrayList tabButtons;
    public MyViewPager viewPager;
    public ImageButton returnButton;
    public LinearLayout tabLayout;
    /**
     * Last page reported by onPageSelected. selectTab compares against it to detect a second tap
     * on the tab already shown.
     */
    public int selectedPage;
    /**
     * Runs on the main looper, so the visibility changes happen on the UI thread wherever the
     * message is sent from. 1001 and 1002 show and hide the tab bar, 1003 and 1004 show and hide
     * the return button, and any other value only reaches the base handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    tabLayout.setVisibility(View.VISIBLE);
                    break;
                case 1002:
                    tabLayout.setVisibility(View.GONE);
                    break;
                case 1003:
                    returnButton.setVisibility(View.VISIBLE);
                    break;
                case 1004:
                    returnButton.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };
    public IntentFilter reloadFilter;
    public ConnectivityReceiver connectivityReceiver;
    public IntentFilter connectivityFilter;
    public ReloadReceiver reloadReceiver;

    /**
     * Registered in onCreate only on a first launch on Android 13 or later; otherwise it stays
     * null.
     */
    public ActivityResultLauncher<String[]> permissionLauncher;
    public String[] permissions;

    public MainActivity() {
        this.tabButtons = new ArrayList<>();
        this.fragments = new ArrayList<>();
        // Starts TRUE, so page selections reload their web tab until openTab clears the flag.
        this.skipNextPageLoad = Boolean.TRUE;
    }

    /**
     * 取主選單tab index
     *
     * @param index int
     */
    public final void selectTab(int index) {
        // Captured before setCurrentItem, because a page change fires onPageSelected, which
        // overwrites selectedPage with index.
        boolean isSameTab = index == selectedPage;
        viewPager.setCurrentItem(index, false);
        // The store tab reloads nothing. It only warns when location_mode reads 0 (off), and a
        // missing setting is just logged.
        if (index == 3) {
            Fragment storeFragment = (StoreMapFragment) fragments.get(3);
            try {
                // 定位服務關閉時提示使用者開啟
                if (storeFragment.getActivity() != null
                        && Settings.Secure.getInt(storeFragment.getActivity().getContentResolver(), "location_mode") == 0) {
                    AppUtils.showAlertDialog(storeFragment.getActivity(), "定位服務",
                            "目前「Bluebell」定位服務設定為關閉狀態，請至「設定→定位服務」中開啟定位服務！",
                            new NoOpDismissListener());
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        } else if (isSameTab) {
            ((WebHomeFragment) fragments.get(index)).loadStartPage();
        }
        // Uses the AppUtils maintenance check on every tab switch and hands this activity to the
        // dialog's listener. The gift branch of onClick uses this class's own window check
        // instead.
        if (AppUtils.isInMaintenanceWindow()) {      // 系統維護
            AppUtils.showAlertDialog(this, "系統維護中",
                    "維護時間：2021/6/20 21:00-2021/6/21 06:30\r\n"
                            + "維護期間將暫停Bluebell相關所有服務，造成不便，敬請見諒", new MainExitClickListener(this));
        }
    }

    @Override
    public final void onBackPressed() {
        DrawerLayout layout = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first. Otherwise web tabs walk back through their
        // WebView history, and the store tab falls back to the default handling.
        if (layout.isDrawerOpen(GravityCompat.START)) {
            layout.closeDrawers();
        } else {
            int currentTab = viewPager.getCurrentItem();
            if (currentTab != 3) {
                WebHomeFragment webHomeFragment = (WebHomeFragment) fragments.get(currentTab);
                // With no WebView yet, the press is swallowed. With no history left, the hosting
                // activity finishes.
                if (webHomeFragment.webView != null) {
                    if (webHomeFragment.webView.canGoBack()) {
                        WebBackForwardList wbfl = webHomeFragment.webView.copyBackForwardList();  //歷史堆棧
                        // canGoBack() means the current entry has one before it, so getCurrentIndex()
                        // - 1 is never negative. It compares the current entry with the one before
                        // it. If the pair is not allowed, the back press is consumed and nothing
                        // happens.
                        boolean isUrlAllowed = AppUtils.isUrlAllowed(wbfl.getItemAtIndex(wbfl.getCurrentIndex()).getUrl(),
                                wbfl.getItemAtIndex(wbfl.getCurrentIndex() - 1).getUrl());
                        if (isUrlAllowed)
                            webHomeFragment.webView.goBack();
                    } else {
                        ((Fragment) webHomeFragment).getActivity().finish();
                    }
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Tab buttons map to pager indices 0 to 4, in the order the fragments are added in
        // onCreate.
        if (view.getId() == R.id.ibtn_notification) {
            selectTab(0);
        } else if (view.getId() == R.id.ibtn_gift) {
            // Only the gift tab is blocked during this window, and while it is blocked the page
            // does not change.
            boolean isInMaintenanceWindow = isInMaintenanceWindow();
            if (isInMaintenanceWindow) {      // 系統維護
                AppUtils.showAlertDialog(this, "系統維護中",
                        "維護時間：2021/9/5 22:00 ~ 2021/9/6 06:00\r\n維護期間將暫停Bluebell Shop相關所有服務，造成不便，敬請見諒。",
                        new GiftMaintenanceListener());
            } else {
                selectTab(1);
            }
        } else if (view.getId() == R.id.ibtn_home) {
            selectTab(2);
        } else if (view.getId() == R.id.ibtn_store) {
            selectTab(3);
        } else if (view.getId() == R.id.ibtn_game) {
            selectTab(4);
        } else if (view.getId() == R.id.rl_nav_home || view.getId() == R.id.rl_nav_location
                || view.getId() == R.id.rl_nav_point
        ) {
            closeDrawer();
        } else if (view.getId() == R.id.rl_nav_favorite) {
            Intent intent = new Intent();
            // Without a saved account, login opens under request 1005, which onActivityResult
            // answers with a reload of the current tab on RESULT_OK.
            if (!AppUtils.loadAccount(this)) {
                intent.setClass(this, LoginRegisterActivity.class);
                startActivityForResult(intent, 1005);
            } else {
                intent.setClass(this, FavoriteActivity.class);
                startActivity(intent);
                closeDrawer();
            }
        } else if (view.getId() == R.id.rl_nav_coupon) {
            Intent intent = new Intent();
            if (!AppUtils.loadAccount(this)) {
                intent.setClass(this, LoginRegisterActivity.class);
                startActivityForResult(intent, 1005);
            } else {
                intent.setClass(this, FavoriteActivity.class);
                startActivity(intent);
                closeDrawer();
            }
        } else if (view.getId() == R.id.rl_nav_promotion) {
            // Goes straight to the pager, so selectTab's same-tab and maintenance checks are
            // skipped.
            viewPager.setCurrentItem(4, false);
            closeDrawer();
        } else if (view.getId() == R.id.rl_nav_profile) {
            openMemberCenter();

        } else if (view.getId() == R.id.tv_login) {
            Intent intent = new Intent();
            intent.setClass(this, LoginRegisterActivity.class);
            startActivityForResult(intent, 1005);
            closeDrawer();

        } else if (view.getId() == R.id.rl_nav_game) {
            closeDrawer();

        } else if (view.getId() == R.id.ibtn_return) {
            int index = viewPager.getCurrentItem();
            String url;
            // Only tabs 1 and 2 have a fixed page to return to; on any other tab the button does
            // nothing.
            switch (index) {
                case 1:
                    url = "https://shop.example/cart?tab=list";
                    break;
                case 2:
                    url = "https://shop.example/cart?tab=index";
                    break;
                default:
                    return;
            }
            WebHomeFragment fragment = (WebHomeFragment) fragments.get(index);
            fragment.loadUrl(url);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle bundle = this.getIntent().getExtras();
        // RELOGIN opens the login screen on top while this activity still builds its tabs.
        boolean login = bundle != null && bundle.getBoolean("RELOGIN", false);
        if (login) {
            startActivity(new Intent(this, LoginRegisterActivity.class));
        }

        returnButton = findViewById(R.id.ibtn_return);
        returnButton.setOnClickListener(this);

        tabLayout = findViewById(R.id.ll_tab);

        // step 4. 建立 FragmentListPagerAdapter 物件
        fragments.add(new MailboxWebFragment());
        fragments.add(new HomeFragment());
        fragments.add(new WebDomainFragment());
        fragments.add(new StoreMapFragment());
        fragments.add(new OfferWebFragment());

        // The adapter gets the same list, so the indices used throughout this class are the
        // pager's page positions.
        FragmentListPagerAdapter fPagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);

        // step 5. 設定滑頁元件的 Adapter
        viewPager = findViewById(R.id.fragment_viewpager);
        viewPager.setAdapter(fPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {

                // Tab 3 is left out because it is not handled as a web tab.
                if (position == 0 || position == 1 || position == 2 || position == 4) {
                    // TRUE reloads the newly selected web page. FALSE skips that reload for
                    // exactly one selection and then re-arms the flag.
                    if (skipNextPageLoad) {
                        WebHomeFragment fragment = (WebHomeFragment) fragments.get(position);
                        fragment.reloadPage();
                    } else {
                        skipNextPageLoad = Boolean.TRUE;
                    }

                }
                MainActivity activity = MainActivity.this;
                // 更新 tab 按鈕的選取狀態
                for (int i = 0; i < activity.tabButtons.size(); i++) {
                    View tabButton = (ImageButton) activity.tabButtons.get(i);
                    if (i == position) {
                        tabButton.setSelected(true);
                    } else {
                        tabButton.setSelected(false);
                    }
                    // The tab buttons get their click listener here, and it is set again on every
                    // selection.
                    tabButton.setOnClickListener(activity);
                }
                activity.selectedPage = position;
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });

        // Filled before selectTab(2). Its change from page 0 fires onPageSelected, which
        // highlights these buttons and wires them to onClick for the first time.
        tabButtons.add(((ImageButton) (findViewById(R.id.ibtn_notification))));
        tabButtons.add(((ImageButton) (findViewById(R.id.ibtn_gift))));
        tabButtons.add(((ImageButton) (findViewById(R.id.ibtn_home))));
        tabButtons.add(((ImageButton) (findViewById(R.id.ibtn_store))));
        tabButtons.add(((ImageButton) (findViewById(R.id.ibtn_game))));
        this.selectTab(2);

        //登入
        if (TextUtils.isEmpty(AppUtils.userName)) {
            // A user name already cached in AppUtils is kept. Otherwise the code preference fills
            // it, and if that is empty too, a progress indicator shows while refreshAuth runs with
            // ActivityRefreshCallback.
            String userName = AppUtils.getPreference(this, "code");
            AppUtils.userName = userName;
            if (TextUtils.isEmpty(userName)) {
                this.showProgress();
                this.refreshAuth(new ActivityRefreshCallback(this));
            }
        }

        //個人資料
        ProfileApiTool.executeUserProfileData(this, new ProfileUpdateCallback());

        if (AppUtils.isEnabled) {
            AppUtils.isEnabled = false;
        }

        // The connectivity receiver and its filter are only built here; registration follows in
        // onResume. The reload receiver is registered at once and stays registered until
        // onDestroy.
        this.connectivityReceiver = new ConnectivityReceiver(this);
        this.connectivityFilter = new IntentFilter();
        this.connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.connectivityFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        this.reloadReceiver = new ReloadReceiver(this);
        this.reloadFilter = new IntentFilter();
        this.reloadFilter.addAction("reload");
        registerReceiver(this.reloadReceiver, this.reloadFilter);

        String init_app = AppUtils.getPreference(this, "init_app");
        // Runs once, because init_app is written at the end of this block, so later launches skip
        // the request whatever the user answered. TIRAMISU is the first release that asks for
        // POST_NOTIFICATIONS at runtime.
        if (Objects.equals(init_app, "") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
            // Registered inside onCreate because the Activity Result API requires registration
            // before the activity is started. The result callback ignores the outcome.
            permissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                    }
            );

            boolean isNotificationRequest = permissions.length == 1
                    && permissions[0].equals(Manifest.permission.POST_NOTIFICATIONS);
            if (isNotificationRequest) {
                // The prompt is skipped only when every listed permission is already granted; the
                // first missing one stops the scan and leads to a launch.
                boolean allGranted = false;
                if (permissions != null) {
                    allGranted = true;
                    for (String permission : permissions) {
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                            break;
                        }
                    }
                }
                if (!allGranted) {
                    permissionLauncher.launch(permissions);
                }
            }

            AppUtils.setPreference(this, "init_app", "init");
        }

        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The listener gets the content view so it can react to each layout pass of the window.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new NavTabVisibilityListener(this, contentView));

        AppUtils.getPreference(this, "fcm_token");
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent with a data extra shows tab 2 at once, and PageSelectRunnable receives the
        // data 500 ms later through the main-looper handler.
        String data = intent.getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            viewPager.setCurrentItem(2, false);
            handler.postDelayed(new PageSelectRunnable(this, data), 500);
        }
        // Stored so that onStart and onResume, which read getIntent(), see the new extras.
        setIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so connectivity changes are only received while
        // the activity is resumed.
        registerReceiver(this.connectivityReceiver, this.connectivityFilter);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Any extra key equal to google.message_id, ignoring case, moves to tab 2. The key is
            // not removed, so this repeats on every resume with the same intent.
            for (String key : bundle.keySet()) {
                if (key.equalsIgnoreCase("google.message_id")) {
                    viewPager.setCurrentItem(2, false);
                }
            }
        }

        Profile data = AppUtils.profile;
        // With a cached profile, its barcode is shown and every placed OkAppWidget is sent an
        // update; without one, the profile is fetched instead.
        if (data != null) {
            String barcode1 = data.barcode;
            AppUtils.showBarcode(this, barcode1);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            ComponentName thisWidget = new ComponentName(this, OkAppWidget.class);
            int appWidgetIds[] = appWidgetManager.getAppWidgetIds(thisWidget);

            // send broadcast to update Widgets
            Intent updateWidget = new Intent(getApplicationContext(), OkAppWidget.class);
            // ACTION_APPWIDGET_UPDATE, together with the ids of all placed instances, delivers the
            // update request for each of them to the widget provider.
            updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            getApplicationContext().sendBroadcast(updateWidget);

        } else {
            //個人資料
            ProfileApiTool.executeUserProfileData(this, new ProfileUpdateCallback());

        }

        // The drawer's header shows the member while one is logged in, the login row otherwise
        boolean loggedIn = AppUtils.loadAccount(this);
        findViewById(R.id.rl_nav_header_login).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_nav_header_unlogin).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_nav_name)).setText(!loggedIn ? "" : data != null && !TextUtils.isEmpty(data.lastname) ? data.lastname + data.firstname : AppUtils.account);

        Intent intent = getIntent();
        // -1 marks an absent extra. Both tab extras are removed once read, so a later resume with
        // the same intent does not apply them again.
        final int intentTabFragment = intent.getIntExtra("TabFragment", -1);
        if (intentTabFragment != -1) {
            getIntent().removeExtra("TabFragment");
            String extraUrl = getIntent().getStringExtra("TabFragmentUrl");

            WebHomeFragment myFragment = (WebHomeFragment) fragments.get(intentTabFragment);

            // The page changes before refreshCurrentTab, so the reload hits this tab, which by
            // then holds the URL argument.
            viewPager.setCurrentItem(intentTabFragment, false);
            if (extraUrl != null) {
                getIntent().removeExtra("TabFragmentUrl");
                Bundle args = new Bundle();
                args.putSerializable("TabFragmentUrl", extraUrl);
                myFragment.setArguments(args);
            }
            refreshCurrentTab();
        }

        // The flag is removed first so it fires once; ActiveCenterActivity then opens with flag 0
        // under request 1005.
        int fcmPostFlag = getIntent().getIntExtra("Fcm_Post_Flag_To_ObtainActivity", -1);
        if (fcmPostFlag != -1) {
            getIntent().removeExtra("Fcm_Post_Flag_To_ObtainActivity");
            Intent intent2 = new Intent(this, ActiveCenterActivity.class);
            intent2.putExtra("Fcm_Post_Flag_To_ObtainActivity", 0);
            startActivityForResult(intent2, 1005);
        }
    }

    //打開會員中心
    public final void openMemberCenter() {
        // Both branches use request 1005, so coming back with RESULT_OK reloads the current tab.
        Intent intent = new Intent();
        if (!AppUtils.loadAccount(this)) {
            intent.setClass(this, LoginRegisterActivity.class);
            startActivityForResult(intent, 1005);
        } else {
            intent.setClass(this, SolritoMemberCenterActivity.class);
            startActivityForResult(intent, 1005);
        }
    }

    // 系統維護時間在 [2021/9/5 22:00 ~ 2021/9/6 06:00] 之間
    public static boolean isInMaintenanceWindow() {
        boolean isInMaintenanceWindow = false;
        // Calendar.set changes only year, zero-based month, day, hour and minute, so both bounds
        // keep the current seconds and milliseconds. The times use the default time zone, and both
        // ends count as inside the window.
        Calendar calendar = Calendar.getInstance();
        long nowDate = calendar.getTimeInMillis();
        calendar.set(2021, 8, 5, 22, 0);
        long beginDate = calendar.getTimeInMillis();
        calendar.set(2021, 8, 6, 6, 0);
        long endDate = calendar.getTimeInMillis();
        // Example: a now equal to beginDate or endDate returns true, while one millisecond past
        // endDate returns false.
        if (nowDate >= beginDate && nowDate <= endDate)
            isInMaintenanceWindow = true;
        return isInMaintenanceWindow;
    }

    /**
     * 關閉navigation drawer
     */
    public final void closeDrawer() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawers();
    }

    public final void refreshCurrentTab() {
        // With no pager built yet nothing is reloaded, and tab 3 is never reloaded here.
        if (viewPager != null) {
            int index = viewPager.getCurrentItem();
            if (index == 0 || index == 1 || index == 2 || index == 4) {
                WebHomeFragment fragment = (WebHomeFragment) fragments.get(index);
                fragment.reloadPage();
            }
        }
    }

    /**
     * Read and reset by onPageSelected. Within this class, only openTab ever writes FALSE.
     */
    public Boolean skipNextPageLoad;

    public final void openTab(int index, String urlString) {
        // Cleared when the tab changes, so the page selection that follows does not reload over
        // the URL loaded below.
        skipNextPageLoad = viewPager.getCurrentItem() == index;
        // For the same tab the flag stays TRUE, and ViewPager fires no selection when the item
        // does not change.
        viewPager.setCurrentItem(index, false);

        WebHomeFragment fragment;
        boolean isInMaintenanceWindow = isInMaintenanceWindow();
        // Only the shop tab, index 1, is blocked. The page still switches and the dialog appears,
        // but the requested URL is replaced before loading.
        if (isInMaintenanceWindow && 1 == index) {
            // 系統維護
            AppUtils.showAlertDialog(this, "系統維護中",
                    "維護時間：2021/9/5 22:00 ~ 2021/9/6 06:00\r\n維護期間將暫停Bluebell Shop相關所有服務，造成不便，敬請見諒。",
                    new MallMaintenanceListener());
            fragment = (WebHomeFragment) fragments.get(index);
            urlString = "";
        } else {
            fragment = (WebHomeFragment) fragments.get(index);
        }

        fragment.loadUrl(urlString);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1005 is the request code used for the login, member center and activity center screens
        // started from this activity.
        if (requestCode == 1005 && resultCode == RESULT_OK) {
            refreshCurrentTab();
        }

        // Any successful result, whatever its request code, refreshes the barcode and widgets once
        // an account and a barcode exist.
        if (RESULT_OK == resultCode) {
            boolean isLoggedOn = AppUtils.loadAccount(this);
            boolean hasBarcode = AppUtils.profile != null && AppUtils.profile.barcode != null;
            if (isLoggedOn && hasBarcode) {
                String barcode1 = AppUtils.profile.barcode;
                AppUtils.showBarcode(this, barcode1);

                final int[] appWidgetIds = AppWidgetManager.getInstance(this)
                        .getAppWidgetIds(new ComponentName(this, OkAppWidget.class));

                // Create an Intent and set its action and data
                final Intent intent = new Intent(getApplicationContext(), OkAppWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                // Send broadcast to refresh Widget page
                getApplicationContext().sendBroadcast(intent);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(reloadReceiver);
    }

    @Override
    public final void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The action is cleared first so that a later onStart with the same intent does not open
        // ActiveCenterActivity again.
        if (Objects.equals(getIntent().getAction(), "OKNotify_Gift")) {
            getIntent().setAction(null);
            Intent intent2 = new Intent(this, ActiveCenterActivity.class);
            intent2.putExtra("Fcm_Post_Flag_To_ObtainActivity", 0);
            startActivityForResult(intent2, 1005);
        }
    }

}
