/*
 * Shows one lottery activity, then a paged list of its registered invoices. The ContentData extra
 * supplies the counts, web page URL and activity id; without it the screen finishes at once. The
 * page loads into a WebView only when a network is available. The list button switches the same
 * screen into list mode and calls loadInvoices, which posts an encrypted request for currentPage.
 * Results reach invoiceHandler, which appends them to the adapter. Scrolling to the bottom
 * requests the next page. onClick in list mode relaunches the activity with the same data to
 * return to the content view.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.ActiveApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.api.model.LotteryInvoice;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.callbacks.BaseToolbarActivity;
import app.lottery.LotteryInvoiceAdapter;
import app.solrito.util.AppUtils;

import java.io.Serializable;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 活動抽獎清單
 *
 */
public class ActiveContentActivity extends BaseToolbarActivity {

    /**
     * Code for a page of invoices; code 2 shows the empty-list text, and code 1 only ends the
     * spinner.
     */
    public static final int MSG_INVOICE_LIST = 0;

    public ContentData contentData = null;
    public RecyclerView lotteryList = null;
    /**
     * 1-based page number for the next request; reset to 1 by the list button and incremented only
     * after a non-empty page arrives.
     */
    public int currentPage;

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Triggers at the bottom of a list that can scroll; a list shorter than the screen
            // cannot scroll up, so it never loads more this way.
            if(!lotteryList.canScrollVertically(1) /*滑到底部*/ &&
                    lotteryList.canScrollVertically(-1)) /*判断是否滑动*/
            {
                loadInvoices();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };
    public final Handler invoiceHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MSG_INVOICE_LIST:
                    LotteryInvoice list = (LotteryInvoice)msg.obj;
                    // A null or empty page leaves the adapter unchanged.
                    if(list.List != null && list.List.size() > 0) {
                        LotteryInvoiceAdapter adapter = (LotteryInvoiceAdapter)lotteryList.getAdapter();
                        // Pages accumulate: each one is appended to the adapter's invoices.
                        adapter.invoices.addAll(list.List);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    findViewById(R.id.tv_no_list).setVisibility(View.VISIBLE);
                    break;
            }
            // Runs for every code, including 1, which has no other effect.
            dismissProgress();
            return false;
        }
    });

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_active_content);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        contentData = (ContentData)intent.getSerializableExtra("AC_CONTENT_DATA");
        // Without the extra the screen finishes; the return keeps the code below from using a null
        // contentData.
        if(contentData == null){
            finish();
            return;
        }

        titleView.setText("活動內容");
        findViewById(R.id.tv_show_count).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_ac_foot_content).setVisibility(View.VISIBLE);
        findViewById(R.id.rc_ac_lottery_list).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_invoice_reg_count)).setText(contentData.regCount);
        ((TextView)findViewById(R.id.tv_invoice_win_count)).setText(contentData.winCount);
        findViewById(R.id.tv_no_list).setVisibility(View.GONE);

        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        boolean isNetworkTrouble;//網路異常
        // Network trouble means no ConnectivityManager, no active network, or one that is not
        // available; then the WebView is not shown or loaded.
        isNetworkTrouble = cm == null || cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isAvailable();
        if(!isNetworkTrouble){
            findViewById(R.id.wb_ac_content).setVisibility(View.VISIBLE);
            ((WebView)findViewById(R.id.wb_ac_content)).getSettings().setJavaScriptEnabled(true);
            ((WebView)findViewById(R.id.wb_ac_content)).loadUrl(contentData.url);
        }

        findViewById(R.id.btn_go_lottery_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // List mode replaces the content view in place, and each tap resets paging to page
                // 1.
                titleView.setText("抽獎清單");
                findViewById(R.id.tv_show_count).setVisibility(View.GONE);
                findViewById(R.id.wb_ac_content).setVisibility(View.GONE);
                findViewById(R.id.ll_ac_foot_content).setVisibility(View.GONE);
                currentPage = 1;

                lotteryList = findViewById(R.id.rc_ac_lottery_list);
                LinearLayoutManager manager = new LinearLayoutManager(ActiveContentActivity.this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                lotteryList.setLayoutManager(manager);
                LotteryInvoiceAdapter adapter = new LotteryInvoiceAdapter(ActiveContentActivity.this);
                lotteryList.setAdapter(adapter);
                lotteryList.addOnScrollListener(scrollListener);
                lotteryList.setVisibility(View.VISIBLE);

                loadInvoices();
            }
        });
    }

    @Override
    public void onClick(View view){
        // In content mode the click goes to the base class; in list mode the activity restarts
        // itself with the same contentData, which brings back the content view.
        if(findViewById(R.id.rc_ac_lottery_list).getVisibility() == View.GONE){
            super.onClick(view);
        }else{
            Intent intent = new Intent(ActiveContentActivity.this, ActiveContentActivity.class);
            intent.putExtra("AC_CONTENT_DATA", contentData);
            startActivity(intent);
            ActiveContentActivity.this.finish();
        }
    }

    public final void loadInvoices(){
        showProgress();
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", AppUtils.userName);
            obj.put("account", AppUtils.account);
            // showPage is sent as a string, e.g. "1" for the first request.
            obj.put("activeID", contentData.activeId);
            obj.put("showPage", String.valueOf(currentPage));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), AppUtils.encrypt(obj.toString()));

        APIClient.getInstance().create(ActiveApi.class).getInvoiceList(AppUtils.getBasicAuthHeader(), body).enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                // Only HTTP 200 is parsed; other responses go to showResponseMessage.
                if(response.code() == 200) {
                    Object items = response.body().items;
                    // items is expected to be an encrypted string; it is decrypted and then parsed
                    // by Gson into LotteryInvoice, and any other shape only ends the spinner.
                    if (items != null && items instanceof String) {
                        items = AppUtils.decrypt(items.toString());
                        LotteryInvoice result = new Gson().fromJson((String) items, LotteryInvoice.class);
                        // Success needs status "0000" and a non-empty List; only then does the
                        // page advance.
                        if (result != null && result.status_code.equals("0000") && result.List != null && result.List.size() > 0) {
                            invoiceHandler.obtainMessage(MSG_INVOICE_LIST, 0, 0, result).sendToTarget();
                            currentPage++;
                        }else{
                            // For example, total_count 25 and total_page 3 with currentPage 4
                            // sends code 1 (end of list). A zero total or a failed parse sends
                            // code 2 and shows the empty text.
                            if(result != null && result.total_count > 0 && result.total_page < currentPage) {
                                invoiceHandler.obtainMessage(1, 0, 0, null).sendToTarget();
                            }else{
                                invoiceHandler.obtainMessage(2, 0, 0, null).sendToTarget();
                            }
                        }
                    }else{
                        dismissProgress();
                    }
                }else{
                    AppUtils.showResponseMessage(ActiveContentActivity.this, response);
                }
            }
            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                // On a network failure the spinner is dismissed and the no-network dialog is
                // shown.
                dismissProgress();
                AppUtils.showNoNetworkDialog(ActiveContentActivity.this);
            }
        });
    }

    /*********************************************************
     * CLASS ContentData
     ********************************************************/
    public final static class ContentData implements Serializable {
        public String regCount;
        public String winCount;
        public String activeId;
        public String url;

        public ContentData(String regCount, String winCount, String activeId, String url){
            this.regCount = regCount;
            this.winCount = winCount;
            this.activeId = activeId;
            this.url = url;
        }
    }
}
