/*
 * Hosts the app's main screen: a five-page pager whose pages are switched by a row of tab buttons,
 * plus a side drawer with login and navigation rows. onCreate builds the fragment list and the
 * matching button list in the same index order, so page index, fragment index and button index
 * always agree. Page changes flow through the pager listener, which refreshes web pages and calls
 * updateTabButtons to record currentTab. The user profile is fetched into the shared
 * OkpayUtils.mUserProfile, and its barcode drives the home-screen widget both after a fetch and on
 * every resume. Two receivers are kept: the network one lives from onResume to onPause, the reload
 * one from onCreate to onDestroy.
 */
package com.lanvizo.okpay;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.e_2;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanvizo.okpay.adapter.FragmentListAdapter;
import com.lanvizo.okpay.api.ProfileApiTool;
import com.lanvizo.okpay.api.model.Profile;
import com.lanvizo.okpay.callback.HomeWebFragment;
import com.lanvizo.okpay.callback.MailboxWebFragment;
import com.lanvizo.okpay.callback.OfferWebFragment;
import com.lanvizo.okpay.callback.OrderListUrl;
import com.lanvizo.okpay.callback.RequestCallback;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.callback.StoreMapFragment;
import com.lanvizo.okpay.callback.TabWebFragment;
import com.lanvizo.okpay.receiver.NetworkReceiver;
import com.lanvizo.okpay.receiver.ReloadReceiver;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.lanvizo.okpay.widget.MyViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import m8.i_2;
import m8.u_2;

public class MainActivity extends BaseAuthActivity implements View.OnClickListener {

	private static String															TAG						= "MainActivity";

	private ImageButton																returnButton;
	private LinearLayout															tabLayout;

	private ImageView																avatarView;
	private RelativeLayout															loginHeader;
	private RelativeLayout															unloginHeader;
	private TextView																nameView;

	private MyViewPager																viewPager;
	/**
	 * Filled in onCreate in pager order, so button i selects page i.
	 */
	private List<ImageButton>														tabButtons				= new ArrayList<>();
	/**
	 * Last page passed to updateTabButtons; selectTab compares against it to detect a repeat tap
	 * on the open tab.
	 */
	private int																		currentTab;
	private List<Fragment>															fragments				= new ArrayList<>();
	private Boolean																	reloginRequired			= false;

	private NetworkReceiver															networkReceiver;
	private IntentFilter															networkFilter;

	/**
	 * Other components post 1001/1002 to show or hide the tab bar and 1003/1004 to show or hide
	 * the return button; other codes only reach the base handler.
	 */
	public Handler																	uiHandler				= new Handler() {
																										@Override
																										public final void handleMessage(Message msg) {
																											switch (msg.what) {
																												case 1001:
																													getTabLayout(MainActivity.this).setVisibility(View.VISIBLE);
																													break;

																												case 1002:
																													getTabLayout(MainActivity.this).setVisibility(View.GONE);
																													break;

																												case 1003:
																													getReturnButton(MainActivity.this).setVisibility(View.VISIBLE);
																													break;

																												case 1004:
																													getReturnButton(MainActivity.this).setVisibility(View.GONE);
																													break;
																											}
																											super.handleMessage(msg);
																										}
																									};

	private ReloadReceiver															reloadReceiver;
	private IntentFilter															reloadFilter;

	private void closeDrawer() {
		DrawerLayout lDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		lDrawerLayout.c();
	}

	private void loadUserProfile() {
		// The profile is parsed into the global OkpayUtils.mUserProfile, the barcode is saved
		// under "barcode" and its image loaded, then every placed BarcodeWidgetProvider instance
		// is redrawn by calling onUpdate directly with all its widget ids.
		ProfileApiTool.executeUserProfileData(this, new RequestCallback() {
			@Override
			public void onSuccessCallback(String data, final Context context) {
				i_2 jsonParser = e_2.i();
				try {
					// If parsing throws, the assignment below never runs and the previous global
					// profile is kept; the exception is only printed.
					Profile profile = (Profile) jsonParser.b(Profile.class, data);
					OkpayUtils.mUserProfile = profile;
					if (OkpayUtils.mUserProfile != null) {
						OkpayUtils.setSharedPreference(context, "barcode",
								OkpayUtils.mUserProfile.barcode);
						OkpayUtils.loadBarcodeImage(context, OkpayUtils.mUserProfile.barcode);
						// update widget
						AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
						int[] ids = widgetManager.getAppWidgetIds(
								new ComponentName(context, BarcodeWidgetProvider.class));
						BarcodeWidgetProvider provider = new BarcodeWidgetProvider();
						provider.onUpdate(context, widgetManager, ids);
					} else {
						// An empty Profile keeps the global non-null, so onResume redraws the
						// widget instead of fetching again.
						OkpayUtils.mUserProfile = new Profile();
					}
				} catch (u_2 e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailureCallback(String error, final Context context) {
			}
		});
	}

	public final void refreshCurrentTab() {
		if (viewPager != null) {
			final int pos = viewPager.getCurrentItem();
			// Page 3 is left out because it is handled as a StoreMapFragment, not cast to
			// TabWebFragment; viewPager is null before onCreate sets it.
			switch (pos) {
				case 2:
				case 0:
				case 1:
				case 4:
					((TabWebFragment) fragments.get(pos)).refresh();
					break;
			}
		}
	}

	private void selectTab(int pos) {
		// Captured before setCurrentItem because the page listener rewrites currentTab when the
		// page changes. Example: on page 2, tapping home again leaves currentTab at 2, so page 2
		// is reset to its start.
		final int previousTab = currentTab;
		viewPager.setCurrentItem(pos, false);
		// The store page is never reset; each tap re-runs its location-service check instead.
		if (pos == 3) {
			final int fragmentIndex = 3;
			StoreMapFragment storeMapFragment = (StoreMapFragment) fragments.get(fragmentIndex);
			storeMapFragment.checkLocationService();
		} else if (pos == previousTab) {
			final int fragmentIndex = pos;
			((TabWebFragment) fragments.get(fragmentIndex)).resetToStart();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1005 is the request code used when the drawer's login row opens LoginRegisterActivity; a
		// successful login reloads the visible page.
		if (requestCode == 1005) {
			if (resultCode == RESULT_OK) {
				refreshCurrentTab();
			}
		}
	}

	@Override
	public void onBackPressed() {
		DrawerLayout lDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		View lDrawerView;
		// close the start drawer first if it is open
		if ((lDrawerView = lDrawer.e(GravityCompat.START)) != null ? DrawerLayout.l(lDrawerView) : false) {
			lDrawer.c();
		} else {
			int pos = viewPager.getCurrentItem();
			// Web pages go back in their own history; only the store page lets the activity handle
			// back normally.
			if (pos != 3) {
				// navigate back to previous page in webView
				((TabWebFragment) fragments.get(pos)).navigateBack();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtn_notification) {
			selectTab(0);
		} else if (v.getId() == R.id.ibtn_gift) {
			selectTab(1);
		} else if (v.getId() == R.id.ibtn_home) {
			selectTab(2);
		} else if (v.getId() == R.id.ibtn_store) {
			selectTab(3);
		} else if (v.getId() == R.id.ibtn_game) {
			selectTab(4);
		} else if (v.getId() == R.id.tv_login) {
			final Intent loginIntent = new Intent();
			loginIntent.setClass(this, LoginRegisterActivity.class);
			startActivityForResult(loginIntent, 1005);
			closeDrawer();
		} else if (v.getId() == R.id.rl_nav_promotion) {
			// The promotion row moves the pager straight to page 4 without selectTab, so no reset
			// or location check runs.
			viewPager.setCurrentItem(4, false);
			closeDrawer();
		} else if (v.getId() == R.id.rl_nav_point) {
			closeDrawer();
		} else if (v.getId() == R.id.rl_nav_game) {
			closeDrawer();
		} else if (v.getId() == R.id.rl_nav_home) {
			closeDrawer();
		} else if (v.getId() == R.id.rl_nav_location) {
			closeDrawer();
		} else if (v.getId() == R.id.ibtn_return) {
			int pos = viewPager.getCurrentItem();
			// The return button acts only on pages 1 and 2, each loading its own cart view.
			if (pos != 1 && pos != 2) {
				return;
			}
			final int fragmentIndex = pos;
			TabWebFragment tabWebFragment = (TabWebFragment) fragments.get(fragmentIndex);
			if (pos == 1) {
				tabWebFragment
						.loadUrl("https://shop.example/cart?tab=list");
			} else if (pos == 2) {
				tabWebFragment
						.loadUrl("https://shop.example/cart?tab=index");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		final Bundle extras = getIntent().getExtras();
		// getExtras() is read unguarded, so this activity expects to be started with extras. The
		// login screen here is started without a request code, so returning from it does not
		// trigger onActivityResult's refresh.
		reloginRequired = extras.getBoolean("RELOGIN", false);
		if (reloginRequired){
			Intent loginIntent = new Intent(MainActivity.this, LoginRegisterActivity.class);
			startActivity(loginIntent);
		}
		returnButton = (ImageButton) findViewById(R.id.ibtn_return);
		returnButton.setOnClickListener(this);
		tabLayout = (LinearLayout) findViewById(R.id.ll_tab);
		loginHeader = (RelativeLayout) findViewById(R.id.rl_nav_header_login);
		unloginHeader = (RelativeLayout) findViewById(R.id.rl_nav_header_unlogin);
		nameView = (TextView) findViewById(R.id.tv_nav_name);
		avatarView = (ImageView) findViewById(R.id.img_nav_avatar);
		viewPager = (MyViewPager) findViewById(R.id.fragment_viewpager);
		// Order matters: indices 0 to 4 must line up with the tab buttons added below and the page
		// numbers used throughout.
		fragments.add(new MailboxWebFragment());
		fragments.add(new OrderListUrl());
		fragments.add(new HomeWebFragment());
		fragments.add(new StoreMapFragment());
		fragments.add(new OfferWebFragment());

		FragmentListAdapter lAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(lAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pos) {
				switch (pos) {
					case 2:
					case 0:
					case 1:
					case 4:
						((TabWebFragment) fragments.get(pos)).refresh();
						break;
				}
				// Also marks the selected button and stores the page in currentTab.
				updateTabButtons(MainActivity.this, pos);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		tabButtons.add((ImageButton) findViewById(R.id.ibtn_notification));
		tabButtons.add((ImageButton) findViewById(R.id.ibtn_gift));
		tabButtons.add((ImageButton) findViewById(R.id.ibtn_home));
		tabButtons.add((ImageButton) findViewById(R.id.ibtn_store));
		tabButtons.add((ImageButton) findViewById(R.id.ibtn_game));
		// Home is the start page.
		viewPager.setCurrentItem(2, false);

		// Get Code first
		if (TextUtils.isEmpty(OkpayUtils.mCode)) {
			OkpayUtils.mCode = OkpayUtils.getSharedPreference(this, "code");
			if (TextUtils.isEmpty(OkpayUtils.mCode)) {
				showProgressDialog();
				refreshAuth(new ResultCallback() {
					@Override
					public void onSuccess(String data) {
						dismissProgressDialog();
					}

					@Override
					public void onFailure() {
						dismissProgressDialog();
					}

					@Override
					public void onConfirm() {
						dismissProgressDialog();
					}
				});
			}
		}
		loadUserProfile();
		if (OkpayUtils.mIsFromLauncher) {
			// Cleared first so the launcher-start handling runs only once per launcher start.
			OkpayUtils.mIsFromLauncher = false;
			super.onLauncherStart();
		}
		// Only prepared here; it is registered in onResume and unregistered in onPause so it
		// listens only while the activity is in the foreground.
		networkReceiver = new NetworkReceiver(this);
		networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		reloadReceiver = new ReloadReceiver(this);
		reloadFilter = new IntentFilter();
		reloadFilter.addAction("reload");
		// Registered once here and unregistered in onDestroy, pairing the two calls.
		registerReceiver(reloadReceiver, reloadFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reloadReceiver);
	}

	public boolean onNavigationItemSelected(MenuItem item) {
		item.getItemId();
		DrawerLayout lDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		lDrawerLayout.c();
		return true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// if User clicks notification when MainActivity is alive
		String data = intent.getStringExtra("data");
		if (!TextUtils.isEmpty(data)) {
			viewPager.setCurrentItem(2, false);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					((TabWebFragment) getFragments(MainActivity.this).get(2)).loadUrl(data);
				}
			}, 500);
		}
		// Replacing the intent makes the next onResume read the new extras.
		setIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(networkReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceiver(networkReceiver, networkFilter);
		Bundle bundle = getIntent().getExtras();
		if(null !=  bundle){
			final Iterator iterator = bundle.keySet().iterator();
			while (iterator.hasNext()) {
				final String next = (String) iterator.next();
				// A launch whose extras carry the google.message_id key opens the home page.
				if(next.equalsIgnoreCase("google.message_id")) {
					viewPager.setCurrentItem(2, false);
				}
			}
		}
		// Load barcode image and refresh the widget
		if (OkpayUtils.mUserProfile != null) {
			OkpayUtils.loadBarcodeImage(this, OkpayUtils.mUserProfile.barcode);
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
			int[] ids = widgetManager.getAppWidgetIds(
					new ComponentName(this, BarcodeWidgetProvider.class));
			BarcodeWidgetProvider provider = new BarcodeWidgetProvider();
			provider.onUpdate(this, widgetManager, ids);
		} else {
			loadUserProfile();
		}
	}

	/**
	 * Static accessors give the handler and other components access to private views and state.
	 */
	public static LinearLayout getTabLayout(MainActivity activity) {
		return activity.tabLayout;
	}

	public static void updateTabButtons(MainActivity activity, int pos) {
		for (int i = 0; i < activity.tabButtons.size(); i++) {
			ImageButton button = activity.tabButtons.get(i);
			if (i == pos) {
				button.setSelected(true);
			} else {
				button.setSelected(false);
			}
			// Click listeners are attached here, so the tab buttons respond only after a page
			// selection has run this method.
			button.setOnClickListener(activity);
		}
		activity.currentTab = pos;
	}

	public static ImageButton getReturnButton(MainActivity activity) {
		return activity.returnButton;
	}

	/**
	 * Returned as a raw List, so callers must cast elements, as onNewIntent does for index 2.
	 */
	public static List getFragments(MainActivity activity) {
		return activity.fragments;
	}

}
