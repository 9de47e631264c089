/*
 * Lottery-activity hub with an auto-rotating banner pager and three entry rows. onCreate installs
 * a slower scroller into the ViewPager by reflection, shows a spinner and enqueues an encrypted
 * banner request. The handler builds one BannerFragment and one indicator RadioButton per ad when
 * it gets MSG_BANNER_LOADED, or shows the empty-state text for code 1. It then dismisses the
 * spinner either way. Once the adapter is set, BannerPageListener starts a background loop that
 * posts a step every three seconds to advance the pager, wrapping to the first page after the
 * last. The banner field is shared with onClick, which forwards its QA_Url.
 */
package com.lanvizo.solrito;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Scroller;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.ActiveApi;
import com.lanvizo.solrito.api.model.AD;
import com.lanvizo.solrito.api.model.ActiveBanner;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.auth.BannerFragment;
import app.callbacks.ActiveBannerCallback;
import app.callbacks.BaseToolbarActivity;
import app.lottery.FragmentListPagerAdapter;
import app.solrito.util.AppUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活動中心
 *
 */
public class ActiveCenterActivity extends BaseToolbarActivity {

    /**
     * Message code for a loaded banner; code 1 is the other case the handler acts on, showing the
     * empty state.
     */
    public static final int MSG_BANNER_LOADED = 0;
    public RadioGroup radioGroup;
    public ViewPager viewPager;
    public ActiveBanner banner = null;

    /**
     * Built during field initialisation, so it binds to the Looper of the thread creating the
     * activity, and its messages run there.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MSG_BANNER_LOADED:
                    // Kept so the problem-row click can later read QA_Url.
                    banner = (ActiveBanner) msg.obj;
                    // The gift badge is only ever made visible here, never hidden again.
                    if(banner.gift_number > 0)
                    {
                        findViewById(R.id.iv_gift_number).setVisibility(View.VISIBLE);
                    }
                    // With no ads, the pager is neither set up nor shown, and tv_no_list keeps its
                    // layout state.
                    if(banner.Ads.size() > 0){
                        ArrayList<Fragment> fragments = new ArrayList<>();
                        for(AD item:banner.Ads){
                            Fragment fragment = new BannerFragment();
                            Bundle args = new Bundle();
                            args.putSerializable("param1", item);
                            fragment.setArguments(args);
                            fragments.add(fragment);

                            // One indicator per ad, so radioGroup child i matches pager page i,
                            // which onPageScrolled relies on.
                            RadioButton radioButton = new RadioButton(ActiveCenterActivity.this);
                            radioButton.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            radioButton.setGravity(Gravity.CENTER);
                            // getDimension returns pixels; dividing by density gives the dp value,
                            // which is then used as pixels. For example, 8dp at density 2.0 is
                            // 16px, 16 / 2 = 8, so the padding is 8px.
                            int padding = (int) (getResources().getDimension(R.dimen.radioBtn_padding) / getResources().getDisplayMetrics().density);
                            radioButton.setPadding(padding, padding, padding, padding);
                            radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.radiobutton_bg_selector2));
                            // Disabled so taps cannot change the selection; only the page listener
                            // checks buttons.
                            radioButton.setEnabled(false);
                            radioGroup.addView(radioButton);
                        }
                        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
                        viewPager.setAdapter(adapter);
                        // The listener must be created after setAdapter, because its lastIndex
                        // field reads getAdapter().getCount() when it is constructed.
                        viewPager.addOnPageChangeListener(new ActiveCenterActivity.BannerPageListener());
                        viewPager.setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_no_list).setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // Both branches hide the pager and show tv_no_list; only a non-null banner
                    // with a non-empty QA_Url is kept for the problem row.
                    ActiveBanner _banner = (ActiveBanner) msg.obj;
                    if(_banner == null || _banner.QA_Url.isEmpty()){
                        /*沒有廣告*/
                        viewPager.setVisibility(View.GONE);
                        findViewById(R.id.tv_no_list).setVisibility(View.VISIBLE);
                    }else{
                        banner = _banner;
                        viewPager.setVisibility(View.GONE);
                        findViewById(R.id.tv_no_list).setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // Runs for every message, including unhandled codes, ending the spinner shown in
            // onCreate.
            dismissProgress();
            return false;
        }
    });

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ac_center);
        super.onCreate(savedInstanceState);
        titleView.setText("抽獎活動");
        this.radioGroup = findViewById(R.id.banner_rg_tab);
        this.viewPager = findViewById(R.id.fragment_viewpager);
        // If the field lookup or assignment fails, the exception is printed and the pager keeps
        // its default scroller.
        try {
            Field mScroller; //mScroller是 ViewPager类的一个对象 指定的属性名
            Class c = Class.forName("androidx.viewpager.widget.ViewPager"); //获取ViewPager类类型
            mScroller = c.getDeclaredField("mScroller");
            ActiveCenterActivity.SlowScroller scroller = new ActiveCenterActivity.SlowScroller(viewPager.getContext(), new AccelerateInterpolator()); //设置Interpolator
            // Overrides SlowScroller's default 1200 ms, so each page change animates over 800 ms.
            scroller.duration = 800;
            mScroller.setAccessible(true); //这句一定要加，否则IllegalAccessException
            mScroller.set(viewPager,scroller); //将设置Interpolator的mScroller对象赋给指定对象
        }catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.rl_activity_lottery).setOnClickListener(this);
        findViewById(R.id.rl_activity_obtain).setOnClickListener(this);
        findViewById(R.id.rl_activity_problem).setOnClickListener(this);

        // Paired with dismissProgress in the handler once a result message arrives.
        showProgress();
        JSONObject obj = new JSONObject();
        try {
            // The JSON body holds code and account; it is encrypted with AppUtils.encrypt before
            // being sent with the JSON media type.
            obj.put("code", AppUtils.userName);
            obj.put("account", AppUtils.account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), AppUtils.encrypt(obj.toString()));
        // enqueue is asynchronous, so onCreate returns while the spinner is still showing.
        APIClient.getInstance().create(ActiveApi.class).getBanner(AppUtils.getBasicAuthHeader(), body).enqueue(new ActiveBannerCallback(ActiveCenterActivity.this));
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        Intent intent = null;
        switch (view.getId()){
            case R.id.rl_activity_lottery:
                // The lottery and problem rows open the same activity; only the problem row adds a
                // ProblemUrl extra.
                intent = new Intent(this, ActiveProblemAndLotteryActivity.class);
                break;
            case R.id.rl_activity_obtain:
                intent = new Intent(this, ActiveObtainActivity.class);
                break;
            case R.id.rl_activity_problem:
                intent = new Intent(this, ActiveProblemAndLotteryActivity.class);
                // A banner that has not loaded yet, or a null QA_Url, becomes "", so the extra is
                // always a non-null string.
                String problemUrl = banner == null ? null : banner.QA_Url;
                if(problemUrl == null) problemUrl = "";
                intent.putExtra("ProblemUrl", problemUrl);
                break;
        }
        if(intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // -1 means the extra is absent.
        int fcmFlag = intent.getIntExtra("Fcm_Post_Flag_To_ObtainActivity", -1);
        if(fcmFlag != -1){
            // The flag is removed so a later onResume, for example on returning from
            // ActiveObtainActivity, does not open that screen again.
            intent.removeExtra("Fcm_Post_Flag_To_ObtainActivity");
            Intent intentToObtain = new Intent(this, ActiveObtainActivity.class);
            startActivity(intentToObtain);
        }
    }

    /*********************************************************
     * CLASS SlowScroller
     ********************************************************/

    public final class SlowScroller extends Scroller {
        /**
         * Animation length in milliseconds, used for every scroll; onCreate sets it to 800.
         */
        public int duration = 1200;

        public SlowScroller(Context context, AccelerateInterpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // The caller's timing is ignored, so ViewPager's animated page changes always take
            // this.duration.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The passed duration is discarded in favour of this.duration.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    /***********************************************************
     * CLASS BannerPageListener
     ***********************************************************/
    public final class BannerPageListener implements ViewPager.OnPageChangeListener {
        /**
         * Last page index reported by onPageScrolled; the auto-scroll step advances from it.
         */
        public int position;
        /**
         * Read when the listener is built: with 3 ads, getCount() is 3 and lastIndex is 2.
         */
        public final int lastIndex = viewPager.getAdapter().getCount() - 1;

        /**
         * Field initialisers run before this body, so scrollRunnable and scrollHandler already
         * exist when the thread starts.
         */
        public BannerPageListener() {
            // A lastIndex of 0 (a single ad) starts no rotation thread.
            if(lastIndex < 1) {
                /*沒有輪播圖*/
            }else {
                new Thread(scrollRunnable).start();
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            ((RadioButton) radioGroup.getChildAt(i)).setChecked(true);
            // 保存最新的position
            position = i;
        }

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        public Runnable scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // This posts what 1 every 3 seconds until the activity is destroyed. An interrupt
                // is printed and the loop goes on.
                while (!isDestroyed()) {
                    try {
                        Thread.sleep(3000);   //等待3秒钟
                        Message message = new Message();  //新建一个消息对象
                        message.what = 1;   //为消息添加code来区分
                        // The background thread only posts; the pager is changed inside
                        // scrollHandler, on the thread that created the listener.
                        scrollHandler.sendMessage(message); //发送消息
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        @SuppressLint("HandlerLeak")
        public Handler scrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:
                        // A step posted just before the activity was destroyed is dropped.
                        if (isDestroyed()) break;
                        int pos = position;
                        final int last = lastIndex;
                        // With 3 pages the sequence is 0→1→2, then a jump back to 0 without
                        // animation; other steps animate to pos + 1.
                        if(pos == last) {
                            viewPager.setCurrentItem(0, false);
                        } else {
                            viewPager.setCurrentItem(pos + 1, true);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
