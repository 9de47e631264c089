/*
 * A checkout screen where the user picks one of their bound credit cards to pay a store order. On
 * entry it sets a payment deadline in shared preferences. It fills the header from the stored
 * store name and amount, then posts an encoded card query whose asynchronous response fills the
 * card list the RecyclerView adapter displays. Every action that moves forward (paying, adding a
 * card) first calls isPaymentTimeValid against the stored deadline; once the deadline has passed,
 * the action instead returns to OkmallhubActivity with a timeout flag. The cancel button and the
 * back key both go through the same confirm dialog before leaving for the hub.
 */
package com.lanvizo.okpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.adapter.CardListAdapter2;
import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.api.model.CardList;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.lanvizo.solrito.InputPasswordWarnActivity;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card list, the adapter and the add-card row are shared between onCreate, the network
 * callback and updateCardList, which updates them in place.
 */
public class OKmallCardlistActivity extends TitleBarActivity {
    private ImageButton igbtn_cancel;
    private ImageView iv_storelogo;
    private TextView tv_storename;
    private LinearLayout ll_addCard;

    private TextView tv_paymentTime;
    private TextView tv_paymentAmount;
    private TextView bottom_btn;
    private RecyclerView.LayoutManager mLayoutManager;
    private CardListAdapter2 mAdapter;
    /**
     * This is the adapter's backing list. updateCardList clears and refills this same instance so
     * the adapter built in onCreate sees the change; assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<CardList> cardList = new ArrayList<CardList>();

    /**
     * Holds the "addcard" extra from the launching intent. It defaults to empty, so a plain launch
     * counts as a fresh checkout.
     */
    private String mcardSource = "";


    //計算付款倒數計時
    public Calendar calendar = java.util.Calendar.getInstance();
    /**
     * The same pattern both writes the deadline and parses it back in isPaymentTimeValid. "kk" is
     * hour of day 1–24. Changing it makes any deadline already saved under the old pattern
     * unparsable.
     */
    public String timeFormatPattern = "yyyy/MM/dd kk:mm:ss";
    public SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(timeFormatPattern);
    /**
     * The deadline as formatted text, kept only long enough to be written to preferences.
     */
    public String nextplayTime = "";
    /**
     * Length of the payment window. For example, opening the screen at 14:05:00 stores a deadline
     * of 14:25:00.
     */
    public int validMinute = 20;
    //金額格式
    public DecimalFormat formattermount = new DecimalFormat("#,###");

    /**
     * Builds a confirm dialog that a touch outside cannot dismiss. The positive button leaves for
     * the hub with an "exit" extra and finishes this screen; the negative button only closes the
     * dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //禁止外部關閉
        builder.setCancelable(false);

        String exitstring = getString(R.string.exitstring);
        builder.setMessage(exitstring);

        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                Intent newActivity = new Intent(OKmallCardlistActivity.this, OkmallhubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("exit", "exit");

                newActivity.putExtras(bundle);
                // CLEAR_TOP drops any activities stacked above an existing hub instance, so the
                // checkout screens do not stay on the back stack.
                newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newActivity);
                OKmallCardlistActivity.this.finish();

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }

        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_okmall_cardlist);
        hideTitleBar();


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mcardSource = bundle.getString("addcard", "");
        }
        // The deadline is reset only when the extra is not "addcard". Coming back with that extra
        // keeps the earlier deadline, so adding a card does not extend the window.
        if (!mcardSource.equals("addcard")) {
            //=== 呼叫當前時間推算付款有效時間 ===
            calendar.add(Calendar.MINUTE, validMinute);
            Date endTime = calendar.getTime();
            nextplayTime = mSimpleDateFormat.format(endTime);
            // Stored in preferences rather than a field, so later checks and a re-created instance
            // of this screen all read the same deadline.
            OkpayUtils.setSharedPreference(this, "PREFENENCE_Payendtime", nextplayTime);
        }

        bottom_btn = findViewById(R.id.okmall_bottom_btn);
        bottom_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen card's name and hash are read from the adapter's current selection at
                // the moment of the tap.
                if (isPaymentTimeValid()) {
                    Intent newActivity = new Intent(OKmallCardlistActivity.this, OKmallPaymentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("cardname", mAdapter.selectedCardName);
                    bundle.putString("cardhash", mAdapter.selectedCardHash);
                    newActivity.putExtras(bundle);
                    startActivity(newActivity);

                } else {

                        // The deadline has passed, so the user goes back to the hub with both
                        // "exit" and "timeout" extras, and this screen finishes.
                        Intent newActivity = new Intent(OKmallCardlistActivity.this, OkmallhubActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("exit", "exit");
                        bundle.putString("timeout", "timeout");

                        newActivity.putExtras(bundle);
                        newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(newActivity);
                        finish();


                }
            }
        });


        //取消
        igbtn_cancel = findViewById(R.id.ibtn_cancel);
        igbtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        //店家名稱
        tv_storename = findViewById(R.id.tv_storename);
        tv_storename.setText(OkpayUtils.getSharedPreference(this, "StoreName"));
        //店家LOGO
        iv_storelogo = findViewById(R.id.iv_storelogo);
        String storename = OkpayUtils.getSharedPreference(this, "StoreName");
        // Only the name "OK mall" gets a specific logo. Any other name keeps whatever image the
        // layout defines.
        switch (storename) {
            case "OK mall":
                iv_storelogo.setImageResource(R.drawable.ic_solrito);
                break;
        }

        //付款金額
        tv_paymentAmount = findViewById(R.id.tv_paymentAmount);
        // Expects "Amount" to be a plain integer string. For example, "12345" is shown as
        // "NT$12,345" after the thousands grouping.
        tv_paymentAmount.setText("NT$" + formattermount.format(Integer.parseInt(OkpayUtils.getSharedPreference(this, "Amount"))));
        //付款倒數時間
        tv_paymentTime = findViewById(R.id.tv_paymentTime);
        // Shows the deadline string itself, e.g. "2024/01/01 14:25:00" style text, not a running
        // countdown.
        tv_paymentTime.setText(OkpayUtils.getSharedPreference(this, "PREFENENCE_Payendtime"));

        //新增信用卡
        ll_addCard = findViewById(R.id.ll_addCard);//小於5張卡才能綁捲
        ll_addCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPaymentTimeValid()) {
                    //判斷網路狀態
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // If there is no usable connection the tap does nothing at all: no message and
                    // no navigation.
                    if (null != activeNetworkInfo && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnectedOrConnecting() && !activeNetworkInfo.isFailover()) {
                        Intent changecard = new Intent(OKmallCardlistActivity.this, AddCreditCardActivity.class);
                        Bundle bundlecard = new Bundle();
                        bundlecard.putInt("changcard", 2);
                        // Uses the same key and value this screen checks at launch, so an
                        // "addcard" extra on the way back preserves the current deadline.
                        bundlecard.putString("addcard", "addcard");
                        changecard.putExtras(bundlecard);
                        startActivity(changecard);
                    }
                } else {

                    Intent newActivity = new Intent(OKmallCardlistActivity.this, OkmallhubActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("exit", "exit");
                    bundle.putString("timeout", "timeout");
                    newActivity.putExtras(bundle);
                    newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newActivity);
                    finish();

                }
            }
        });

        //初始狀態
        bottom_btn.setText("前往付款");

        // The account is cached in a static on OkpayUtils, which later code in the app can read as
        // well.
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(this, "okpayaccount");
        String fcmtoke = OkpayUtils.getSharedPreference(this, "okpayfcm_token");
        //查詢綁定卡片
        JSONObject jsonobject = new JSONObject();
        // With no stored account the object stays empty, but the request is still sent with "{}"
        // as its content.
        if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
            try {
                jsonobject.putOpt("Code", OkpayUtils.mCode);
                jsonobject.putOpt("Account", OkpayUtils.mAccount);
                jsonobject.putOpt("MemberID", OkpayUtils.mMemberID);
                jsonobject.putOpt("Type", "query");
                jsonobject.putOpt("Fcm_Token", fcmtoke);
                jsonobject.putOpt("Connect_Token", OkpayUtils.mConnect_token);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        String jsonBodyOrigin = jsonobject.toString();
        // The JSON is encoded before posting; the reply's items are decoded with decodeApiresult
        // before they are parsed.
        String jsonBody = OkpayUtils.encodeParameters(jsonBodyOrigin);
        //將所有內容轉String再丟至post
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);


        UsersApi usersApi = APIClient.getInstanceWS().create(UsersApi.class);

        // enqueue returns right away. The callbacks run later on the main thread, which is why
        // they can touch views directly.
        Call<BasicModel> call = usersApi.postGetCardList(body);
        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {

                // Stops a dialog from being shown on a screen that is already closing.
                if (isFinishing()) return;
                // Both branches end at the hub with "ECexit" and the same result code. Only the
                // message differs: "system busy" when a network is present, "no connection" when
                // none is.
                if (NetworkInfoTool.Isnetwork(OKmallCardlistActivity.this)) {
                    String ww = "系統忙碌中，請稍後再試。";
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(OKmallCardlistActivity.this);
                    //禁止外部關閉
                    builder2.setCancelable(false);
                    builder2.setMessage(ww);
                    builder2.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent newActivity = new Intent(OKmallCardlistActivity.this, OkmallhubActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("exit", "ECexit");
                            bundle.putString("ResultCode", getString(R.string.ReturnCode1));
                            bundle.putString("ResultMessage", getString(R.string.ReturnMsg));
                            newActivity.putExtras(bundle);
                            newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(newActivity);
                            finish();
                        }
                    });
                    builder2.show();
                } else {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(OKmallCardlistActivity.this);
                    builder2.setCancelable(false);
                    builder2.setMessage("目前無網路連線，請檢查網路連線狀態");
                    builder2.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent newActivity = new Intent(OKmallCardlistActivity.this, OkmallhubActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("exit", "ECexit");
                            bundle.putString("ResultCode", getString(R.string.ReturnCode1));
                            bundle.putString("ResultMessage", getString(R.string.ReturnMsg));
                            newActivity.putExtras(bundle);
                            newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(newActivity);
                            finish();
                        }
                    });
                    builder2.show();
                }
            }

            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                // Closes the progress dialog kept by TitleBarActivity whenever any HTTP response
                // arrives. Failures do not reach this line.
                dismissProgressDialog();
                // A non-200 status, a missing body or empty items produce no UI change, so the
                // screen stays as it is.
                if(response.code()==200) {
                    if(response.body()!=null && response.body().items!=null && !TextUtils.isEmpty(response.body().items.toString())) {
                        String apibody = OkpayUtils.decodeApiresult(response.body().items.toString());
                        JSONObject jsonobject = null;
                        try {
                            jsonobject = new JSONObject(apibody);
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            // A reply that cannot be decoded into JSON is dropped without telling
                            // the user.
                            return;
                        }
                        // "1000" is the only code treated as success. Every other code goes to the
                        // failure switch.
                        if (jsonobject.optString("ResultCode").equals("1000")) {
                            //成功
                            if (jsonobject.optString("ResultData") == null || jsonobject.optString("ResultData").equals("[]")) {
                                //保持尚未綁定卡片的狀態
                                cardList.clear();
                                // With no cards, the pay button is disabled and turned gray, since
                                // there is nothing to pay with.
                                bottom_btn.setEnabled(false);
                                bottom_btn.setBackgroundResource(R.drawable.okmall_btn_selector_gray);
                            } else {//已經綁定
                                // Enabled as soon as ResultData is non-empty, before Gson parses
                                // it into a list of CardList.
                                bottom_btn.setEnabled(true);
                                bottom_btn.setBackgroundResource(R.drawable.okmall_btn_selector_red);
                                GsonBuilder parsebuilder = new GsonBuilder();
                                Gson mgson = parsebuilder.create();
                                final Type resultType = new TypeToken<List<CardList>>(){}.getType();
                                try {
                                    // If parsing fails, the list stays as it was but the button
                                    // remains enabled.
                                    updateCardList(OKmallCardlistActivity.this, (List<CardList>) mgson.fromJson(jsonobject.optString("ResultData"), resultType));
                                } catch (JsonSyntaxException exception) {
                                    exception.printStackTrace();
                                }
                            }
                        } else {//失敗

                            String resultcode = jsonobject.optString("ResultCode");
                            switch (resultcode) {
                                // "1502" sends the user to the password warning screen with the
                                // server's code and message, marked as coming from "OKMALL".
                                case "1502":
                                    Intent gotoinput = new Intent(OKmallCardlistActivity.this, InputPasswordWarnActivity.class);
                                    Bundle bundleinput = new Bundle();
                                    bundleinput.putString("status_code", jsonobject.optString("ResultCode"));
                                    bundleinput.putString("status_messae", jsonobject.optString("ResultMessage"));
                                    bundleinput.putString("from", "OKMALL");
                                    gotoinput.putExtras(bundleinput);
                                    startActivity(gotoinput);
                                    finish();
                                    break;
                                default:
                                    // Any other failure returns to the hub. The result code comes
                                    // from resources, but the message shown is the server's own
                                    // ResultMessage.
                                    Intent newActivity = new Intent(OKmallCardlistActivity.this, OkmallhubActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("exit", "ECexit");
                                    bundle.putString("ResultCode", getString(R.string.ReturnCode1));
                                    bundle.putString("ResultMessage", jsonobject.optString("ResultMessage"));
                                    newActivity.putExtras(bundle);
                                    newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(newActivity);

                                    finish();
                                    break;
                            }

                        }
                    }
                }

            }
        });




        //=================信用卡清單=================//
        RecyclerView rc_okmallcardlist = findViewById(R.id.rc_changeCard);
        //設置固定大小
        rc_okmallcardlist.setHasFixedSize(true);
        //layoutManager
        mLayoutManager = new LinearLayoutManager(this);
        // The adapter is attached at the end of onCreate. Because network callbacks are posted to
        // the main thread, mAdapter is already set before updateCardList can use it.
        rc_okmallcardlist.setLayoutManager(mLayoutManager);

        mAdapter = new CardListAdapter2(cardList, OKmallCardlistActivity.this);
        rc_okmallcardlist.setAdapter(mAdapter);

    }


    /**
     * Copies the parsed cards into the activity's existing list, then refreshes the adapter. It
     * shows the add-card row only while fewer than five cards are bound. For example, 4 cards
     * keeps the row visible, while 5 or more hides it.
     */
    public static void updateCardList(OKmallCardlistActivity activity, final List<CardList> cardlist) {
        activity.cardList.clear();
        for (final CardList cardList : cardlist) {
            activity.cardList.add(cardList);
        }
        // Without this call the RecyclerView would keep drawing its old contents even though the
        // list has changed.
        activity.mAdapter.notifyDataSetChanged();

        if (activity.cardList == null || activity.cardList.size() < 5) {
            activity.ll_addCard.setVisibility(View.VISIBLE);
        } else {
            activity.ll_addCard.setVisibility(View.GONE);
        }
    }


    /**
     * Compares the current time with the deadline parsed back from preferences and returns true
     * while now is at or before it. For example, a deadline of 14:25:00 gives 0 ms at 14:25:00
     * (valid) and 1000 ms at 14:25:01 (expired).
     */
    private boolean isPaymentTimeValid() {
        Date nowTime = null;
        Date endTime = null;
        try {
            nowTime = new Date();
            endTime = mSimpleDateFormat.parse(OkpayUtils.getSharedPreference(this, "PREFENENCE_Payendtime"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //如果NowTime＞endTime表示已經超時
        Long a = nowTime.getTime();
        Long b = endTime.getTime();
        long result = a - b;
        // Only a strictly positive difference counts as expired, so the exact deadline millisecond
        // is still accepted.
        if (result > 0L) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The back key goes through the same exit confirmation as the cancel button instead of simply
     * closing the screen. Returning false leaves the event unconsumed for any other handler.
     */
    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
        }
        return false;
    }
}
