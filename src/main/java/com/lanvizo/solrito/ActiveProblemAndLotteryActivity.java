/*
 * Serves three screens chosen by intent extras. A ProblemUrl opens an FAQ page in the WebView. A
 * BannerTypeEqualC value opens that URL with the toolbar hidden and a close button shown. With
 * neither, the activity lists campaigns in a RecyclerView, sending an encrypted request through
 * APIClient with an ActiveLotteryCallback that holds this activity. The handler accepts a list
 * result or a no-list signal as messages, fills the list or shows the empty notice, and then
 * dismisses the progress indicator.
 */
package com.lanvizo.solrito;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ActiveLotteryCallback;
import app.callbacks.ActivityCloseClickListener;
import app.callbacks.BaseToolbarActivity;
import app.callbacks.PlainWebViewClient;
import app.lottery.ActiveContentAdapter;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.ActiveApi;
import com.lanvizo.solrito.api.model.ActiveLottery;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveProblemAndLotteryActivity extends BaseToolbarActivity {
    /**
     * Set only in list mode; the handler reads it, so message 0 must come after onCreate's list
     * branch.
     */
    public RecyclerView recyclerView = null;
    public static final int MSG_LOTTERY_LIST = 0;
    /**
     * Built during construction, so it uses the looper of the thread that creates the activity.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOTTERY_LIST : {
                    ActiveLottery res = (ActiveLottery) msg.obj;
                    // A null or empty list leaves both the list and the no-list text as they were;
                    // only message 1 shows the notice.
                    if (res.List != null && res.List.size() > 0) {
                        findViewById(R.id.tv_no_list).setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        ActiveContentAdapter adapter = new ActiveContentAdapter(res.List, ActiveProblemAndLotteryActivity.this);
                        recyclerView.setAdapter(adapter);
                    }
                    break;
                }
                case 1 : {
                    findViewById(R.id.tv_no_list).setVisibility(View.VISIBLE);
                    break;
                }
            }
            // Every message, handled or not, dismisses the progress indicator shown in list mode.
            dismissProgress();
            return false;
        }
    });

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ac_problem_and_lottery);
        super.onCreate(savedInstanceState);
        String problemUrl = getIntent().getStringExtra("ProblemUrl");
        String bannerTypeEqualC = getIntent().getStringExtra("BannerTypeEqualC");
        if (problemUrl != null && !problemUrl.isEmpty()) {
            titleView.setText("常見問題");
            // Without an available active network the method returns before the WebView is made
            // visible, leaving the page blank.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isNetwork = false;
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    isNetwork = info.isAvailable();
                }
            }
            if (!isNetwork) {
                return;
            }
            ((WebView) findViewById(R.id.wb_ac)).getSettings().setJavaScriptEnabled(true);
            ((WebView) findViewById(R.id.wb_ac)).loadUrl(problemUrl);

        } else if (bannerTypeEqualC != null && !bannerTypeEqualC.isEmpty()) {
            // Banner mode swaps the toolbar for its own header row with a close button.
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            findViewById(R.id.v_start).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_set_visible).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_close).setOnClickListener(new ActivityCloseClickListener(this));
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isNetwork = false;
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    isNetwork = info.isAvailable();
                }
            }
            if (!isNetwork) {
                return;
            }
            ((WebView) findViewById(R.id.wb_ac)).getSettings().setJavaScriptEnabled(true);
            ((WebView) findViewById(R.id.wb_ac)).loadUrl(bannerTypeEqualC);
            ((WebView) findViewById(R.id.wb_ac)).setWebViewClient(new PlainWebViewClient());
        } else {
            titleView.setText("活動列表");
            findViewById(R.id.v_start).setVisibility(View.GONE);
            recyclerView = findViewById(R.id.rc_active_content);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);
            showProgress();
            // The request body carries the user's code and account and is encrypted as one string,
            // then sent with a JSON media type. A JSONException is only logged, so the request
            // still goes out with whatever fields were added.
            JSONObject body = new JSONObject();
            try {
                body.put("code", AppUtils.userName);
                body.put("account", AppUtils.account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = AppUtils.encrypt(body.toString());
            final RequestBody body_post = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
            APIClient.getInstance().create(ActiveApi.class).getActiveList(AppUtils.getBasicAuthHeader(), body_post).enqueue(new ActiveLotteryCallback(this));
            // Returning here keeps the WebView hidden in list mode.
            return;
        }

        // Reached only by the two web modes, and only after the network check passes.
        findViewById(R.id.wb_ac).setVisibility(View.VISIBLE);

    }
}
