/*
 * Runs the OKpay card screen, which a user reaches once an account is stored in shared
 * preferences. onCreate posts an encoded auth query; a "0000" reply stores the connect token,
 * member ID and banner URL, then leads to registration, to SetPasswordActivity, or straight to
 * loadCardList. loadCardList fetches the bound cards, and updateCardList copies them into the
 * static cardList, which OkpayUtils.mCardList then points to. showCards rebuilds the ViewPager
 * from that list: a banner page first, then one styled page per card, or an add-card page when
 * none exist. Results from the child screens in onActivityResult trigger another loadCardList, so
 * the pages are rebuilt after each change.
 */
package com.lanvizo.okpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.solrito.InputPasswordWarnActivity;
import com.lanvizo.solrito.MyCardDetailActivity;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.api.model.CardList;
import com.lanvizo.okpay.utils.OkpayUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * The superclass supplies showProgressDialog, dismissProgressDialog and the View.OnClickListener
 * type, because onClick below is an override and the activity passes itself to setOnClickListener.
 */
public class OKpayMainActivity extends TitleBarActivity {

    /**
     * Matched by identity in onClick; it is the only view that handler reacts to.
     */
    public ImageButton backButton2;
    /**
     * Given a fresh adapter on every showCards call, because all the page views are inflated again
     * each time.
     */
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private ViewPagerAdapter pagerAdapter;
    /**
     * The radio buttons act as page indicators. Button 0 belongs to the banner page and stays
     * visible; buttons 1 to 6 are hidden at the start of showCards and shown one per page added.
     */
    private RadioGroup radioGroup;
    private RadioButton radioButton0;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;
    private RadioButton radioButton5;
    private RadioButton radioButton6;

    /**
     * Points at the banner ImageView of the most recently built banner page. The UI-thread step of
     * the download thread sets it before drawing the bitmap into it.
     */
    private ImageView adImageView;
    private LinearLayout barcodeLayout;
    private LinearLayout addCardLayout;
    private LinearLayout transRecordLayout;
    private LinearLayout settingsLayout;

    /**
     * These are final fields with constant initializers, so they count as compile-time constants
     * and can serve as case labels in onPageSelected.
     */
    private final int pageFirst = 0;
    private final int pageSecond = 1;
    private final int pageThird = 2;
    private final int pageFourth = 3;
    /**
     * Holds the index in OkpayUtils.mCardList of the card whose DefaultPay is "Y". The -1 start
     * value maps to page 0 (the banner) through selectedCardIndex + 1. showCards never resets it,
     * so a value from an earlier build stays if no card in the new list is marked "Y".
     */
    private int selectedCardIndex = -1;
    /**
     * Filled from banner_use_pic in the auth reply and read on the worker thread that showCards
     * starts.
     */
    private String bannerUrl = "";
    private String title = "";
    private String subtitle = "";
    private String hint = "";
    /**
     * Read from the "goback" extra, 0 when absent. A value of 1 or 2 skips SetPasswordActivity. A
     * value of 2 also makes showCards jump to the last card page and show the bound-card toast,
     * after which the flag is lowered to 1.
     */
    private Integer goBackFlag = 0;
    /**
     * Static, so it outlives this activity instance and is shared through getCardList.
     * updateCardList replaces its contents and a "[]" reply clears it; after updateCardList,
     * OkpayUtils.mCardList refers to this same object.
     */
    private static List<CardList> cardList = new ArrayList<>();

    /**
     * Blocks on the network, so it is called only from the worker thread in showCards; Android
     * rejects network I/O on the main thread. It returns null when any IOException occurs,
     * including a MalformedURLException for a bad URL. It also returns null when BitmapFactory
     * cannot decode the stream. The connection is disconnected in finally whether the decode
     * succeeds or not.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            URL mDownloadUrl = new URL(url);
            conn = (HttpURLConnection) mDownloadUrl.openConnection();
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Posts a card-list query and, on success, hands the parsed cards to updateCardList, which
     * redraws the pages. onActivityResult and a successful modifyCard call it, and so does the
     * auth callback when goBackFlag is 1 or 2. It needs mConnect_token and mMemberID, which that
     * auth callback sets. Retrofit delivers the callbacks on the main thread, so they can touch
     * views directly.
     */
    public final void loadCardList(Context context){
        // Re-reads the stored account on each call so OkpayUtils.mAccount matches shared
        // preferences before the request is built.
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(context,"okpayaccount");
        String fcm_token = OkpayUtils.getSharedPreference(context, "okpayfcm_token");
        JSONObject json = new JSONObject();
        // With no stored account the object stays empty and the encoded form of "{}" is still
        // sent. Keys here are capitalised, unlike the lowercase keys of the auth and modifycard
        // requests.
        if (!TextUtils.isEmpty(OkpayUtils.mAccount)){
            try {
                // putOpt adds nothing when the value is null, so a static field that is still null
                // is left out of the request rather than sent as a null.
                json.putOpt("Code", OkpayUtils.mCode);
                json.putOpt("Account", OkpayUtils.mAccount);
                json.putOpt("MemberID", OkpayUtils.mMemberID);
                json.putOpt("Type", "query");
                json.putOpt("Fcm_Token", fcm_token);
                json.putOpt("Connect_Token", OkpayUtils.mConnect_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The encoded string, not the raw JSON, becomes the request body.
        String s = OkpayUtils.encodeParameters(json.toString());

        // JSON request body carrying the encoded parameters
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),s);
        // Uses the getInstanceWS client with no auth header, while the auth and modifycard calls
        // use getInstance plus OkpayUtils.getAuthHeader().
        APIClient.getInstanceWS().create(UsersApi.class)
                .postGetCardList(requestBody).enqueue(new Callback<BasicModel>() {

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                // The progress dialog comes down first on every outcome, so none of the branches
                // below has to remember it.
                dismissProgressDialog();
                // No dialog is shown once the activity is finishing. Both dialogs are
                // non-cancelable, and their only button closes this screen.
                if (!isFinishing()) {
                    // The message depends on whether NetworkInfoTool reports a connection: a busy
                    // message when it does, a no-connection message when it does not.
                    if (NetworkInfoTool.Isnetwork(OKpayMainActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OKpayMainActivity.this);
                        String message = "系統忙碌中，請稍後再試。";
                        builder.setCancelable(false);
                        builder.setMessage(message);
                        builder.setPositiveButton("確定", (dialog, id) -> {
                            finish();
                        });
                        builder.show();
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OKpayMainActivity.this);
                        String message = "目前無網路連線，請檢查網路連線狀態";
                        builder.setCancelable(false);
                        builder.setMessage(message);
                        builder.setPositiveButton("確定", (dialog, id) -> {
                            finish();
                        });
                        builder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                dismissProgressDialog();
                // Only HTTP 200 bodies are parsed; any other status goes to
                // OkpayUtils.getApiResponseErrorMsg and the screen is left as it is.
                if (response.code() == 200) {
                    BasicModel model = response.body();
                    // The payload sits in model.items as an encoded string. An empty or missing
                    // payload ends the callback without any change on screen.
                    if (null != model && null != model.items && !TextUtils.isEmpty(model.items.toString())) {
                        String apiresult = model.items.toString();
                        // decodeApiresult turns the encoded items string back into JSON text for
                        // JSONObject.
                        String result = OkpayUtils.decodeApiresult(apiresult);
                        JSONObject resultjson = null;
                        try {
                            resultjson = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This endpoint reports success as ResultCode "1000", while the auth and
                        // modifycard endpoints use status_code "0000".
                        if (resultjson.optString("ResultCode").equals("1000")) {
                            // optString never returns null; it gives "" for a missing key, so only
                            // the literal "[]" takes the empty branch. A missing ResultData
                            // reaches Gson as "", Gson returns null for empty input, and
                            // updateCardList then ignores the null and leaves the pages as they
                            // were.
                            if (resultjson.optString("ResultData") != null &&
                                    !resultjson.optString("ResultData").equals("[]")) {
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the generic
                                // List<CardList> type at runtime so Gson can build CardList
                                // elements instead of plain maps.
                                Type type = new TypeToken<List<CardList>>() {
                                }.getType();
                                // This local shadows the static cardList; updateCardList copies
                                // its elements into the static list.
                                List<CardList> cardList;
                                try {
                                    cardList = (List<CardList>) gson.fromJson(resultjson.optString("ResultData"), type);
                                    updateCardList(OKpayMainActivity.this, cardList);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Clears the static list in place. If updateCardList has run
                                // before, OkpayUtils.mCardList is this same object and is emptied
                                // too. showCards then builds the add-card page, and the barcode
                                // button prompts for a new card.
                                cardList.clear();
                                showCards();
                            }
                        }else
                            {
                            dismissProgressDialog();
                            // Five result codes send the user to InputPasswordWarnActivity with
                            // the reply's message and code, then close this screen. Any other code
                            // shows the server message in a dialog whose button also closes the
                            // screen.
                            switch (resultjson.optString("ResultCode")){
                                case "1140":
                                case "1500":
                                case "1502":
                                case "1503":
                                case "2300":
                                    Intent intent = new Intent(OKpayMainActivity.this, InputPasswordWarnActivity.class);
                                    Bundle b = new Bundle();
                                    // The extra keys status_messae and status_code match those the
                                    // auth and modifycard branches use, but here the values come
                                    // from ResultMessage and ResultCode.
                                    b.putString("status_messae", resultjson.optString("ResultMessage"));
                                    b.putString("status_code", resultjson.optString("ResultCode"));
                                    intent.putExtras(b);
                                    startActivity(intent);
                                    finish();
                                    break;
                                default:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(OKpayMainActivity.this);
                                    String message = resultjson.optString("ResultMessage");
                                    builder.setCancelable(false);
                                    builder.setMessage(message);
                                    builder.setPositiveButton("確定", (dialog, id) -> {
                                        finish();
                                    });
                                    builder.show();
                            }

                        }
                    }
                }else {
                    // Reached on a non-200 status; the progress dialog was already dismissed at
                    // the top of this callback.
                    OkpayUtils.getApiResponseErrorMsg(response);
                }
            }
        });


    }

    /**
     * Static, so it receives the activity to redraw. A null or empty list changes nothing and
     * skips showCards, so the previous pages remain.
     */
    public static void updateCardList(OKpayMainActivity context, List<CardList> items) {
        if (items != null && items.size() > 0) {
            // Clearing first makes the copy a replacement: two cards followed by a reply with
            // three leaves exactly three, not five.
            cardList.clear();
            for (CardList data : items) {
                cardList.add(data);

            }
            // Assigns the reference, not a copy, so from here OkpayUtils.mCardList and cardList
            // are one list and every later clear or refill shows through both.
            OkpayUtils.mCardList = cardList;
            cardList.get(0).getCardHash();
            // Must follow the copy, because showCards reads card data from OkpayUtils.mCardList.
            context.showCards();
        }
    }

    /**
     * Builds the layout, wires the menu buttons, reads the goback extra and posts the auth query;
     * the card pages appear only after later network replies call showCards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_okpay_main);

        // The dialog stays up until a network callback dismisses it. On the path that goes on to
        // loadCardList or SetPasswordActivity it is left for the card-list callback to take down.
        showProgressDialog();

        backButton2 = findViewById(R.id.ibtn_back);
        viewPager = findViewById(R.id.vp_myCard);
        radioGroup = findViewById(R.id.radioGroup);
        radioButton0 = findViewById(R.id.radioBtn_0);
        radioButton1 = findViewById(R.id.radioBtn_1);
        radioButton2 = findViewById(R.id.radioBtn_2);
        radioButton3 = findViewById(R.id.radioBtn_3);
        radioButton4 = findViewById(R.id.radioBtn_4);
        radioButton5 = findViewById(R.id.radioBtn_5);
        radioButton6 = findViewById(R.id.radioBtn_6);

        barcodeLayout = findViewById(R.id.ll_okpay_barcode);
        // The barcode screen (request 3) opens only when OkpayUtils.mCardList holds at least one
        // card. Otherwise a non-cancelable dialog opens AddCreditCardActivity with request 2.
        barcodeLayout.setOnClickListener(v -> {
            if (OkpayUtils.mCardList != null && OkpayUtils.mCardList.size() >0){
                Intent intent = new Intent(OKpayMainActivity.this, OKpayBarcodeActivity.class);
                startActivityForResult(intent, 3);
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(OKpayMainActivity.this);
                String message = "請先新增信用卡";
                builder.setCancelable(false);
                builder.setMessage(message);
                builder.setPositiveButton("確定", (dialog, id) -> {
                    Intent intent = new Intent(OKpayMainActivity.this, AddCreditCardActivity.class);
                    startActivityForResult(intent, 2);
                });
                builder.show();
            }



        });



        addCardLayout = findViewById(R.id.ll_addCreditCard);
        addCardLayout.setOnClickListener(v -> {
            // New cards are allowed while fewer than five are bound: with 4 cards the add screen
            // opens as request 2, with 5 a short toast shows instead. showCards itself can lay out
            // up to six card pages.
            if (cardList != null && cardList.size() < 5) {
                Intent intent = new Intent(OKpayMainActivity.this, AddCreditCardActivity.class);
                startActivityForResult(intent, 2);
            } else {

                Toast.makeText(this, "卡片綁定已達上限", Toast.LENGTH_SHORT).show();

            }
        });

        transRecordLayout = findViewById(R.id.ll_transRecord);

        // Plain navigation without a result; nothing on this screen refreshes on return.
        transRecordLayout.setOnClickListener(v -> {
            Intent intent = new Intent(OKpayMainActivity.this, TransactionRecordActivity.class);
            startActivity(intent);
        });

        settingsLayout = findViewById(R.id.ll_settings);

        settingsLayout.setOnClickListener(v -> {
            Intent intent = new Intent(OKpayMainActivity.this, SettingsActivity.class);
            startActivity(intent);
        });

        // The extras bundle is optional; without it goBackFlag keeps its 0 default and the
        // password step runs.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            goBackFlag = bundle.getInt("goback", 0);
        }
        // The auth request uses lowercase keys and carries no member ID or connect token, because
        // this call is what supplies them.
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(this,"okpayaccount");
        String fcm_token = OkpayUtils.getSharedPreference(this, "okpayfcm_token");
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(OkpayUtils.mAccount)){
            try {
                json.putOpt("code", OkpayUtils.mCode);
                json.putOpt("type", "query");
                json.putOpt("account", OkpayUtils.mAccount);
                json.putOpt("fcm_token", fcm_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String s = OkpayUtils.encodeParameters(json.toString());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),s);
        // getInstance plus the auth header; the reply is decoded the same way as the card-list
        // reply.
        APIClient.getInstance().create(UsersApi.class)
                .postokpayauth(OkpayUtils.getAuthHeader(),requestBody).enqueue(new Callback<BasicModel>() {
            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                dismissProgressDialog();
                if (!isFinishing()) {
                    if (NetworkInfoTool.Isnetwork(OKpayMainActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OKpayMainActivity.this);
                        String message = "系統忙碌中，請稍後再試。";
                        builder.setCancelable(false);
                        builder.setMessage(message);
                        builder.setPositiveButton("確定", (dialog, id) -> {
                            finish();
                        });
                        builder.show();
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OKpayMainActivity.this);
                        String message = "目前無網路連線，請檢查網路連線狀態";
                        builder.setCancelable(false);
                        builder.setMessage(message);
                        builder.setPositiveButton("確定", (dialog, id) -> {
                            finish();
                        });
                        builder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response){
                // A non-200 status dismisses the dialog and shows OkpayUtils' error toast, leaving
                // the screen without card pages.
                if (response.code() == 200) {
                    BasicModel model = response.body();
                    if (null != model && null != model.items && !TextUtils.isEmpty(model.items.toString())) {
                        String apiresult = model.items.toString();
                        String result = OkpayUtils.decodeApiresult(apiresult);
                        JSONObject resultjson = null;
                        try {
                            resultjson = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // "0000" is success here. The values stored in this branch feed the later
                        // loadCardList and modifyCard requests, which is why those run only after
                        // this reply.
                        if (resultjson.optString("status_code").equals("0000")) {
                            // Written to OkpayUtils' static fields so other calls can read them
                            // without the reply.
                            OkpayUtils.mConnect_token = resultjson.optString("connect_token");
                            OkpayUtils.mMemberID = resultjson.optString("member_id");
                            // Saved for the worker thread that showCards starts, which downloads
                            // this image for the banner page.
                            setBannerUrl(OKpayMainActivity.this , resultjson.optString("banner_use_pic"));
                            Context context = OKpayMainActivity.this;
                            if (context != null) {
                                // Also persisted under connect_token and member_id so the values
                                // survive beyond the static fields.
                                OkpayUtils.setSharedPreference(context, "connect_token", OkpayUtils.mConnect_token);
                                OkpayUtils.setSharedPreference(OKpayMainActivity.this, "member_id", OkpayUtils.mMemberID);
                            }
                            // No enable date yet: the account still has to register
                            String okpayEnableDate = resultjson.optString("okpay_enable_date");
                            // optString returns "" for a missing key as well as an empty one, so
                            // either sends the user to RegisterFirstActivity. That activity
                            // receives the binding banner URL and the service content URL, and
                            // this screen closes.
                            if (okpayEnableDate.equals("")) {
                                dismissProgressDialog();
                                Intent intent = new Intent();
                                intent.setClass(OKpayMainActivity.this, RegisterFirstActivity.class);
                                Bundle b = new Bundle();
                                b.putString("banner_binding_picurl", resultjson.optString("banner_binding_pic"));
                                b.putString("service_content_url", resultjson.optString("service_content_url"));
                                intent.putExtras(b);
                                startActivity(intent);
                                finish();
                            } else {
                                // getGoBackFlag returns an Integer that unboxes for these
                                // comparisons. A value of 1 or 2 loads cards at once. Any other
                                // value opens SetPasswordActivity as request 0, whose RESULT_OK in
                                // onActivityResult loads the cards and whose RESULT_CANCELED
                                // closes this screen.
                                if (OKpayMainActivity.this.getGoBackFlag(OKpayMainActivity.this) == 1 || OKpayMainActivity.this.getGoBackFlag(OKpayMainActivity.this) == 2) {
                                    loadCardList(OKpayMainActivity.this);
                                } else {
                                    Intent intent = new Intent(OKpayMainActivity.this, SetPasswordActivity.class);
                                    startActivityForResult(intent, 0);
                                }
                            }
                        }else {
                            dismissProgressDialog();
                            // The same five codes as in the card-list callback lead to
                            // InputPasswordWarnActivity. Here message and code are read from
                            // status_messae and status_code.
                            switch (resultjson.optString("status_code")){

                                case "1140":
                                case "1500":
                                case "1502":
                                case "1503":
                                case "2300":
                                    Intent intent = new Intent(OKpayMainActivity.this, InputPasswordWarnActivity.class);
                                    Bundle b = new Bundle();
                                    b.putString("status_messae", resultjson.optString("status_messae"));
                                    b.putString("status_code", resultjson.optString("status_code"));
                                    intent.putExtras(b);
                                    startActivity(intent);
                                    finish();
                                    break;
                                default:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(OKpayMainActivity.this);
                                    String message = resultjson.optString("status_messae");
                                    builder.setCancelable(false);
                                    builder.setMessage(message);
                                    builder.setPositiveButton("確定", (dialog, id) -> {
                                        finish();
                                    });
                                    builder.show();
                            }
                        }
                    } else {
                        // An empty payload only removes the dialog; no pages are built and no
                        // message is shown.
                        dismissProgressDialog();
                    }
                } else {
                    dismissProgressDialog();
                    OkpayUtils.showApiResponseErrorToast(OKpayMainActivity.this, response);
                }
            }
        });

        // Routed to onClick, which sends the user back to OkpayhubActivity.
        if (backButton2 != null) {
            backButton2.setOnClickListener(this);
        }

    }

    /**
     * Rebuilds the pager from scratch on each call. It hides the card indicators, inflates new
     * page views with new listeners, starts the banner download, and adds the banner page plus
     * either one page per card or the add-card page. It then installs a new adapter, picks the
     * start page and re-registers the page listener. It expects OkpayUtils.mCardList to be the
     * same list as cardList, which updateCardList ensures.
     */
    public final void showCards() {
        radioButton1.setVisibility(View.GONE);
        radioButton2.setVisibility(View.GONE);
        radioButton3.setVisibility(View.GONE);
        radioButton4.setVisibility(View.GONE);
        radioButton5.setVisibility(View.GONE);
        radioButton6.setVisibility(View.GONE);


        // LayoutInflater.from is static, so the calls below go through the class and ignore this
        // inflater instance; each is the same as LayoutInflater.from(this).
        LayoutInflater inflater = getLayoutInflater();

        // pageView0 has to be final or effectively final because the anonymous Runnable below
        // captures it.
        final View pageView0 = inflater.from(this).inflate(R.layout.mycard_page0, null);
        final View pageView1 = inflater.from(this).inflate(R.layout.mycard_page1, null);
        View pageView2 = inflater.from(this).inflate(R.layout.mycard_page2, null);
        View pageView3 = inflater.from(this).inflate(R.layout.mycard_page3, null);
        View pageView4 = inflater.from(this).inflate(R.layout.mycard_page4, null);
        View pageView5 = inflater.from(this).inflate(R.layout.mycard_page5, null);
        View pageView6 = inflater.from(this).inflate(R.layout.mycard_page6, null);
        // Used only when there are no cards; tapping it opens AddCreditCardActivity as request 2,
        // like the add-card menu entry.
        View createView = inflater.from(this).inflate(R.layout.mycard_create, null);
        createView.setOnClickListener(v -> {
            Intent intent = new Intent(OKpayMainActivity.this, AddCreditCardActivity.class);
            startActivityForResult(intent, 2);
        });




        // Load the banner image off the UI thread, then show it on the first page
        new Thread(new Runnable() {
            @Override
            public void run() {
                // downloadBitmap blocks, so it runs here off the UI thread. The result may be
                // null, and setImageBitmap(null) then leaves the banner ImageView with no image.
                final Bitmap bitmap = downloadBitmap(getBannerUrl(OKpayMainActivity.this));

                // View changes must happen on the main thread, so the finished bitmap is posted
                // there.
                OKpayMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-binds adImageView to this build's banner page, since a previous
                        // call's page is no longer in the pager.
                        setAdImageView(OKpayMainActivity.this,(ImageView) pageView0.findViewById(R.id.iv_adTest));
                        getAdImageView(OKpayMainActivity.this).setImageBitmap(bitmap);
                    }
                });
            }
        }).start();

        createView.setBackgroundResource(R.drawable.bg_oval_border_white_red);

        // Page 0 is the banner; card pages follow
        pageViews = new ArrayList<View>();
        pageViews.add(pageView0);

        // Checks the static list but loops over OkpayUtils.mCardList; after updateCardList these
        // are one object. The switch has cases only for 0 to 5, so with seven cards the seventh is
        // skipped and the pager holds the banner plus six card pages.
        if (cardList != null && cardList.size() > 0) {
            for (int i = 0; i < OkpayUtils.mCardList.size(); i++) {


                // Every case repeats the same steps with its own layout IDs, so card i lands on
                // page i + 1 with indicator i + 1. The text and background colour pairs repeat
                // every three cards: cases 0 and 3, 1 and 4, and 2 and 5 match.
                switch (i) {
                    case 0:

                        LinearLayout pageview1_layout = pageView1.findViewById(R.id.ll_defaultCard1);
                        // A card marked "Y" keeps the layout's checked look and records its index.
                        // If several are marked, the last one wins. Any other card gets the
                        // unchecked icon and a click handler that makes it the default through
                        // modifyCard.
                        if (OkpayUtils.mCardList.get(i).getDefaultPay().equals("Y")) {
                            selectedCardIndex = i;
                        } else {
                            ImageView imageView = pageView1.findViewById(R.id.iv_defaultCard1);
                            imageView.setImageResource(R.drawable.ic_uncheck);
                            // The loop variable i changes, so lambdas cannot capture it; this
                            // effectively final copy fixes the index for the click handler.
                            int finalI12 = i;
                            pageview1_layout.setOnClickListener((view1) -> {
                                showProgressDialog();
                                // The progress dialog shown just before is dismissed by
                                // modifyCard's callback. On success that callback reloads the
                                // list, so the checked state moves to the new default.
                                modifyCard(OKpayMainActivity.this, OkpayUtils.mCardList.get(finalI12).getCardNickName(), OkpayUtils.mCardList.get(finalI12).getCardHash(), OkpayUtils.mCardList.get(finalI12).getCardName());

                            });
                        }
                        String card1Nsme;

                        // Names longer than eight characters are cut to eight followed by "...": a
                        // ten-character name shows its first eight. length() counts UTF-16 units,
                        // not visible glyphs.
                        if (OkpayUtils.mCardList.get(i).getCardName().length() > 8) {
                            card1Nsme = OkpayUtils.mCardList.get(i).getCardName().substring(0, 8) + "...";
                        } else
                            card1Nsme = OkpayUtils.mCardList.get(i).getCardName();

                        ((TextView) pageView1.findViewById(R.id.tv_bankName1)).setText(card1Nsme);
                        TextView tv_cardNickname1 = pageView1.findViewById(R.id.tv_cardNickname1);
                        tv_cardNickname1.setText(OkpayUtils.mCardList.get(i).getCardNickName());
                        tv_cardNickname1.setTextColor(Color.parseColor("#375185"));
                        ((TextView) pageView1.findViewById(R.id.tv_cardNum1)).setText(OkpayUtils.mCardList.get(i).getCardNo());
                        ImageView nw1ImageView = pageView1.findViewById(R.id.iv_cardNetworkLogo1);
                        // CardType "1", "2" and "3" pick the Visa, Mastercard and JCB logos. Any
                        // other value leaves the logo the layout defines.
                        switch (OkpayUtils.mCardList.get(i).getCardType()) {
                            case "1":
                                nw1ImageView.setImageResource(R.drawable.ic_visa);
                                break;
                            case "2":
                                nw1ImageView.setImageResource(R.drawable.ic_mastercard);
                                break;
                            case "3":
                                nw1ImageView.setImageResource(R.drawable.ic_jcb);
                                break;
                        }

                        TextView tv_card1 = pageView1.findViewById(R.id.tv_CardDetail1);
                        tv_card1.setText("開啟卡片詳細資訊");
                        tv_card1.setBackgroundColor(Color.parseColor("#375185"));
                        pageView1.setBackgroundColor(Color.parseColor("#8aa1d0"));
                        int finalI1 = i;
                        LinearLayout linearLayout1 = pageView1.findViewById(R.id.ll_checkCardDetail1);
                        // Opens MyCardDetailActivity as request 1 with the card's fields and its
                        // list index under "cardbacknum". Both RESULT_OK and RESULT_CANCELED from
                        // it reload the card list in onActivityResult.
                        linearLayout1.setOnClickListener(view1 -> {

                            Intent intent = new Intent(OKpayMainActivity.this, MyCardDetailActivity.class);
                            Bundle b = new Bundle();
                            b.putString("bankName", OkpayUtils.mCardList.get(finalI1).getCardName());
                            b.putString("CardNickname", OkpayUtils.mCardList.get(finalI1).getCardNickName());
                            b.putString("CardNum", OkpayUtils.mCardList.get(finalI1).getCardNo());
                            b.putString("Cardhash", OkpayUtils.mCardList.get(finalI1).getCardHash());
                            b.putString("CardType", OkpayUtils.mCardList.get(finalI1).getCardType());
                            b.putInt("cardbacknum", finalI1);

                            intent.putExtras(b);
                            startActivityForResult(intent, 1);
                        });
                        // Added after the banner page, so the order of pageViews matches the card
                        // order in OkpayUtils.mCardList.
                        pageViews.add(pageView1);
                        // Shows the indicator that matches this page's position in the pager.
                        radioButton1.setVisibility(View.VISIBLE);

                        break;
                    case 1:
                        LinearLayout pageview2_layout = pageView2.findViewById(R.id.ll_defaultCard2);
                        if (OkpayUtils.mCardList.get(i).getDefaultPay().equals("Y")) {
                            selectedCardIndex = i;
                        } else {
                            ImageView imageView = pageView2.findViewById(R.id.iv_defaultCard2);
                            imageView.setImageResource(R.drawable.ic_uncheck);
                            int finalI10 = i;
                            pageview2_layout.setOnClickListener((view1) -> {
                                showProgressDialog();
                                modifyCard(OKpayMainActivity.this, OkpayUtils.mCardList.get(finalI10).getCardNickName(),
                                        OkpayUtils.mCardList.get(finalI10).getCardHash(),
                                        OkpayUtils.mCardList.get(finalI10).getCardName());
                            });
                        }
                        String card2Name;
                        if (OkpayUtils.mCardList.get(i).getCardName().length() > 8) {
                            card2Name = OkpayUtils.mCardList.get(i).getCardName().substring(0, 8) + "...";
                        } else
                            card2Name = OkpayUtils.mCardList.get(i).getCardName();
                        ((TextView) pageView2.findViewById(R.id.tv_bankName2)).setText(card2Name);
                        TextView tv_cardNickname2 = pageView2.findViewById(R.id.tv_cardNickname2);
                        tv_cardNickname2.setText(OkpayUtils.mCardList.get(i).getCardNickName());
                        tv_cardNickname2.setTextColor(Color.parseColor("#9d2746"));
                        ((TextView) pageView2.findViewById(R.id.tv_cardNum2)).setText(OkpayUtils.mCardList.get(i).getCardNo());
                        ImageView nw2ImageView = pageView2.findViewById(R.id.iv_cardNetworkLogo2);
                        switch (OkpayUtils.mCardList.get(i).getCardType()) {
                            case "1":
                                nw2ImageView.setImageResource(R.drawable.ic_visa);
                                break;
                            case "2":
                                nw2ImageView.setImageResource(R.drawable.ic_mastercard);
                                break;
                            case "3":
                                nw2ImageView.setImageResource(R.drawable.ic_jcb);
                                break;
                        }

                        TextView tv_card2 = pageView2.findViewById(R.id.tv_CardDetail2);
                        tv_card2.setText("開啟卡片詳細資訊");
                        tv_card2.setBackgroundColor(Color.parseColor("#9d2746"));
                        pageView2.setBackgroundColor(Color.parseColor("#e38f8f"));
                        int finalI2 = i;
                        LinearLayout linearLayout2 = pageView2.findViewById(R.id.ll_checkCardDetail2);
                        linearLayout2.setOnClickListener(view12 -> {

                            Intent intent = new Intent(OKpayMainActivity.this, MyCardDetailActivity.class);
                            Bundle b = new Bundle();
                            b.putString("bankName", OkpayUtils.mCardList.get(finalI2).getCardName());
                            b.putString("CardNickname", OkpayUtils.mCardList.get(finalI2).getCardNickName());
                            b.putString("CardNum", OkpayUtils.mCardList.get(finalI2).getCardNo());
                            b.putString("Cardhash", OkpayUtils.mCardList.get(finalI2).getCardHash());
                            b.putString("CardType", OkpayUtils.mCardList.get(finalI2).getCardType());
                            b.putInt("cardbacknum", finalI2);
                            intent.putExtras(b);
                            startActivityForResult(intent, 1);
                        });
                        pageViews.add(pageView2);
                        radioButton2.setVisibility(View.VISIBLE);

                        break;
                    case 2:
                        LinearLayout pageview3_layout = pageView3.findViewById(R.id.ll_defaultCard3);
                        if (OkpayUtils.mCardList.get(i).getDefaultPay().equals("Y")) {
                            selectedCardIndex = i;
                        } else {
                            ImageView imageView = pageView3.findViewById(R.id.iv_defaultCard3);
                            imageView.setImageResource(R.drawable.ic_uncheck);
                            int finalI11 = i;
                            pageview3_layout.setOnClickListener((view1) -> {
                                showProgressDialog();
                                modifyCard(OKpayMainActivity.this, OkpayUtils.mCardList.get(finalI11).getCardNickName(), OkpayUtils.mCardList.get(finalI11).getCardHash(), OkpayUtils.mCardList.get(finalI11).getCardName());
                            });
                        }
                        String card1Name;

                        if (OkpayUtils.mCardList.get(i).getCardName().length() > 8) {
                            card1Name = OkpayUtils.mCardList.get(i).getCardName().substring(0, 8) + "...";
                        } else
                            card1Name = OkpayUtils.mCardList.get(i).getCardName();
                        ((TextView) pageView3.findViewById(R.id.tv_bankName3)).setText(card1Name);
                        TextView tv_cardNickname3 = pageView3.findViewById(R.id.tv_cardNickname3);
                        tv_cardNickname3.setText(OkpayUtils.mCardList.get(i).getCardNickName());
                        tv_cardNickname3.setTextColor(Color.parseColor("#2c663b"));
                        ((TextView) pageView3.findViewById(R.id.tv_cardNum3)).setText(OkpayUtils.mCardList.get(i).getCardNo());
                        ImageView nw3ImageView = pageView3.findViewById(R.id.iv_cardNetworkLogo3);
                        switch (OkpayUtils.mCardList.get(i).getCardType()) {
                            case "1":
                                nw3ImageView.setImageResource(R.drawable.ic_visa);
                                break;
                            case "2":
                                nw3ImageView.setImageResource(R.drawable.ic_mastercard);
                                break;
                            case "3":
                                nw3ImageView.setImageResource(R.drawable.ic_jcb);
                                break;
                        }

                        TextView tv_card3 = pageView3.findViewById(R.id.tv_CardDetail3);
                        tv_card3.setText("開啟卡片詳細資訊");
                        tv_card3.setBackgroundColor(Color.parseColor("#2c663b"));
                        pageView3.setBackgroundColor(Color.parseColor("#86c496"));
                        int finalI3 = i;
                        LinearLayout linearLayout3 = pageView3.findViewById(R.id.ll_checkCardDetail3);
                        linearLayout3.setOnClickListener(view12 -> {

                            Intent intent = new Intent(OKpayMainActivity.this, MyCardDetailActivity.class);
                            Bundle b = new Bundle();
                            b.putString("bankName", OkpayUtils.mCardList.get(finalI3).getCardName());
                            b.putString("CardNickname", OkpayUtils.mCardList.get(finalI3).getCardNickName());
                            b.putString("CardNum", OkpayUtils.mCardList.get(finalI3).getCardNo());
                            b.putString("Cardhash", OkpayUtils.mCardList.get(finalI3).getCardHash());
                            b.putString("CardType", OkpayUtils.mCardList.get(finalI3).getCardType());
                            b.putInt("cardbacknum", finalI3);
                            intent.putExtras(b);
                            startActivityForResult(intent, 1);
                        });
                        pageViews.add(pageView3);
                        radioButton3.setVisibility(View.VISIBLE);

                        break;
                    case 3:
                        LinearLayout pageview4_layout = pageView4.findViewById(R.id.ll_defaultCard4);
                        if (OkpayUtils.mCardList.get(i).getDefaultPay().equals("Y")) {
                            selectedCardIndex = i;
                        } else {
                            ImageView imageView = pageView4.findViewById(R.id.iv_defaultCard4);
                            imageView.setImageResource(R.drawable.ic_uncheck);
                            int finalI13 = i;
                            pageview4_layout.setOnClickListener((view1) -> {
                                showProgressDialog();
                                modifyCard(OKpayMainActivity.this, OkpayUtils.mCardList.get(finalI13).getCardNickName(), OkpayUtils.mCardList.get(finalI13).getCardHash(), OkpayUtils.mCardList.get(finalI13).getCardName());
                            });
                        }
                        String card4Name;
                        if (OkpayUtils.mCardList.get(i).getCardName().length() > 8) {
                            card4Name = OkpayUtils.mCardList.get(i).getCardName().substring(0, 8) + "...";
                        } else
                            card4Name = OkpayUtils.mCardList.get(i).getCardName();
                        ((TextView) pageView4.findViewById(R.id.tv_bankName4)).setText(card4Name);
                        TextView tv_cardNickname4 = pageView4.findViewById(R.id.tv_cardNickname4);
                        tv_cardNickname4.setText(OkpayUtils.mCardList.get(i).getCardNickName());
                        tv_cardNickname4.setTextColor(Color.parseColor("#375185"));
                        ((TextView) pageView4.findViewById(R.id.tv_cardNum4)).setText(OkpayUtils.mCardList.get(i).getCardNo());
                        ImageView nw4ImageView = pageView4.findViewById(R.id.iv_cardNetworkLogo4);
                        switch (OkpayUtils.mCardList.get(i).getCardType()) {
                            case "1":
                                nw4ImageView.setImageResource(R.drawable.ic_visa);
                                break;
                            case "2":
                                nw4ImageView.setImageResource(R.drawable.ic_mastercard);
                                break;
                            case "3":
                                nw4ImageView.setImageResource(R.drawable.ic_jcb);
                                break;
                        }

                        TextView tv_card4 = pageView4.findViewById(R.id.tv_CardDetail4);
                        tv_card4.setText("開啟卡片詳細資訊");
                        tv_card4.setBackgroundColor(Color.parseColor("#375185"));
                        pageView4.setBackgroundColor(Color.parseColor("#8aa1d0"));
                        int finalI4 = i;
                        LinearLayout linearLayout4 = pageView4.findViewById(R.id.ll_checkCardDetail4);
                        linearLayout4.setOnClickListener(view12 -> {

                            Intent intent = new Intent(OKpayMainActivity.this, MyCardDetailActivity.class);
                            Bundle b = new Bundle();
                            b.putString("bankName", OkpayUtils.mCardList.get(finalI4).getCardName());
                            b.putString("CardNickname", OkpayUtils.mCardList.get(finalI4).getCardNickName());
                            b.putString("CardNum", OkpayUtils.mCardList.get(finalI4).getCardNo());
                            b.putString("Cardhash", OkpayUtils.mCardList.get(finalI4).getCardHash());
                            b.putString("CardType", OkpayUtils.mCardList.get(finalI4).getCardType());
                            b.putInt("cardbacknum", finalI4);
                            intent.putExtras(b);
                            startActivityForResult(intent, 1);
                        });
                        pageViews.add(pageView4);
                        radioButton4.setVisibility(View.VISIBLE);

                        break;
                    case 4:
                        LinearLayout pageview5_layout = pageView5.findViewById(R.id.ll_defaultCard5);
                        if (OkpayUtils.mCardList.get(i).getDefaultPay().equals("Y")) {
                            selectedCardIndex = i;
                        } else {
                            ImageView imageView = pageView5.findViewById(R.id.iv_defaultCard5);
                            imageView.setImageResource(R.drawable.ic_uncheck);
                            int finalI = i;
                            pageview5_layout.setOnClickListener((view1) -> {
                                showProgressDialog();
                                modifyCard(OKpayMainActivity.this, OkpayUtils.mCardList.get(finalI).getCardNickName(), OkpayUtils.mCardList.get(finalI).getCardHash(), OkpayUtils.mCardList.get(finalI).getCardName());
                            });
                        }
                        String card5Name;
                        if (OkpayUtils.mCardList.get(i).getCardName().length() > 8) {
                            card5Name = OkpayUtils.mCardList.get(i).getCardName().substring(0, 8) + "...";
                        } else
                            card5Name = OkpayUtils.mCardList.get(i).getCardName();
                        ((TextView) pageView5.findViewById(R.id.tv_bankName5)).setText(card5Name);
                        TextView tv_cardNickname5 = pageView5.findViewById(R.id.tv_cardNickname5);
                        tv_cardNickname5.setText(OkpayUtils.mCardList.get(i).getCardNickName());
                        tv_cardNickname5.setTextColor(Color.parseColor("#9d2746"));
                        ((TextView) pageView5.findViewById(R.id.tv_cardNum5)).setText(OkpayUtils.mCardList.get(i).getCardNo());
                        ImageView nw5ImageView = pageView5.findViewById(R.id.iv_cardNetworkLogo5);
                        switch (OkpayUtils.mCardList.get(i).getCardType()) {
                            case "1":
                                nw5ImageView.setImageResource(R.drawable.ic_visa);
                                break;
                            case "2":
                                nw5ImageView.setImageResource(R.drawable.ic_mastercard);
                                break;
                            case "3":
                                nw5ImageView.setImageResource(R.drawable.ic_jcb);
                                break;
                        }

                        TextView tv_card5 = pageView5.findViewById(R.id.tv_CardDetail5);
                        tv_card5.setText("開啟卡片詳細資訊");
                        tv_card5.setBackgroundColor(Color.parseColor("#9d2746"));
                        pageView5.setBackgroundColor(Color.parseColor("#e38f8f"));
                        int finalI5 = i;
                        LinearLayout linearLayout5 = pageView5.findViewById(R.id.ll_checkCardDetail5);
                        linearLayout5.setOnClickListener(view12 -> {

                            Intent intent = new Intent(OKpayMainActivity.this, MyCardDetailActivity.class);
                            Bundle b = new Bundle();
                            b.putString("bankName", OkpayUtils.mCardList.get(finalI5).getCardName());
                            b.putString("CardNickname", OkpayUtils.mCardList.get(finalI5).getCardNickName());
                            b.putString("CardNum", OkpayUtils.mCardList.get(finalI5).getCardNo());
                            b.putString("Cardhash", OkpayUtils.mCardList.get(finalI5).getCardHash());
                            b.putString("CardType", OkpayUtils.mCardList.get(finalI5).getCardType());
                            b.putInt("cardbacknum", finalI5);
                            intent.putExtras(b);
                            startActivityForResult(intent, 1);
                        });
                        pageViews.add(pageView5);
                        radioButton5.setVisibility(View.VISIBLE);

                        break;
                    case 5:
                        LinearLayout pageview6_layout = pageView6.findViewById(R.id.ll_defaultCard6);
                        if (OkpayUtils.mCardList.get(i).getDefaultPay().equals("Y")) {
                            selectedCardIndex = i;
                        } else {
                            ImageView imageView = pageView6.findViewById(R.id.iv_defaultCard6);
                            imageView.setImageResource(R.drawable.ic_uncheck);
                            int finalI14 = i;
                            pageview6_layout.setOnClickListener((view1) -> {
                                showProgressDialog();
                                modifyCard(OKpayMainActivity.this, OkpayUtils.mCardList.get(finalI14).getCardNickName(), OkpayUtils.mCardList.get(finalI14).getCardHash(), OkpayUtils.mCardList.get(finalI14).getCardName());
                            });
                        }
                        String card6Name;
                        if (OkpayUtils.mCardList.get(i).getCardName().length() > 8) {
                            card6Name = OkpayUtils.mCardList.get(i).getCardName().substring(0, 8) + "...";
                        } else
                            card6Name = OkpayUtils.mCardList.get(i).getCardName();
                        ((TextView) pageView6.findViewById(R.id.tv_bankName6)).setText(card6Name);
                        TextView tv_cardNickname6 = pageView6.findViewById(R.id.tv_cardNickname6);
                        tv_cardNickname6.setText(OkpayUtils.mCardList.get(i).getCardNickName());
                        tv_cardNickname6.setTextColor(Color.parseColor("#2c663b"));
                        ((TextView) pageView6.findViewById(R.id.tv_cardNum6)).setText(OkpayUtils.mCardList.get(i).getCardNo());
                        ImageView nw6ImageView = pageView6.findViewById(R.id.iv_cardNetworkLogo6);
                        switch (OkpayUtils.mCardList.get(i).getCardType()) {
                            case "1":
                                nw6ImageView.setImageResource(R.drawable.ic_visa);
                                break;
                            case "2":
                                nw6ImageView.setImageResource(R.drawable.ic_mastercard);
                                break;
                            case "3":
                                nw6ImageView.setImageResource(R.drawable.ic_jcb);
                                break;
                        }

                        TextView tv_card6 = pageView6.findViewById(R.id.tv_CardDetail6);
                        tv_card6.setText("開啟卡片詳細資訊");
                        tv_card6.setBackgroundColor(Color.parseColor("#2c663b"));
                        pageView6.setBackgroundColor(Color.parseColor("#86c496"));
                        int finalI6 = i;
                        LinearLayout linearLayout6 = pageView6.findViewById(R.id.ll_checkCardDetail6);
                        linearLayout6.setOnClickListener(view12 -> {

                            Intent intent = new Intent(OKpayMainActivity.this, MyCardDetailActivity.class);
                            Bundle b = new Bundle();
                            b.putString("bankName", OkpayUtils.mCardList.get(finalI6).getCardName());
                            b.putString("CardNickname", OkpayUtils.mCardList.get(finalI6).getCardNickName());
                            b.putString("CardNum", OkpayUtils.mCardList.get(finalI6).getCardNo());
                            b.putString("Cardhash", OkpayUtils.mCardList.get(finalI6).getCardHash());
                            b.putString("CardType", OkpayUtils.mCardList.get(finalI6).getCardType());
                            b.putInt("cardbacknum", finalI6);
                            intent.putExtras(b);
                            startActivityForResult(intent, 1);
                        });
                        pageViews.add(pageView6);
                        radioButton6.setVisibility(View.VISIBLE);

                        break;
                }
            }
        } else {
            // With no cards the add-card page takes position 1, so indicator 1 is shown for it.
            radioButton1.setVisibility(View.VISIBLE);
            pageViews.add(createView);
        }

        // A new adapter over the new list; the old page views are dropped with the old adapter.
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        // After a new card was bound, show the last page; otherwise the default card's page
        Integer index = 0;
        // With goBackFlag 2 the pager opens on the last card, since card i sits on page i + 1:
        // with three cards the index is 3, the third card's page. Lowering the flag to 1 stops
        // later rebuilds, such as after a default change, from repeating the jump and the toast.
        if (goBackFlag == 2) {
            index = cardList.size();
            Toast.makeText(this, "卡片已綁定成功", Toast.LENGTH_SHORT).show();
            goBackFlag = 1;
        } else {
            // The default card's page, one past its list index: a default at index 2 opens page 3,
            // and -1 opens the banner.
            index = selectedCardIndex + 1;
        }
        // ViewPager clamps an out-of-range item to the last page, so an index past the page count
        // shows the final page.
        viewPager.setCurrentItem(index);
        viewPager.setPageMargin(30);
        // Seven pages on each side of the current one stay attached, which covers every page this
        // method can build (the banner plus at most six).
        viewPager.setOffscreenPageLimit(7);

        // The page listener is attached only afterwards, so setCurrentItem above does not update
        // the indicators; this switch checks the matching radio button by hand.
        switch (index) {
            case 0:
                radioGroup.check(R.id.radioBtn_0);
                break;
            case 1:
                radioGroup.check(R.id.radioBtn_1);
                break;
            case 2:
                radioGroup.check(R.id.radioBtn_2);
                break;
            case 3:
                radioGroup.check(R.id.radioBtn_3);
                break;
            case 4:
                radioGroup.check(R.id.radioBtn_4);
                break;
            case 5:
                radioGroup.check(R.id.radioBtn_5);
                break;
            case 6:
                radioGroup.check(R.id.radioBtn_6);
                break;
        }

        // Clearing first keeps repeated showCards calls from stacking listeners on the same pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                switch (i) {
                    case pageFirst:
                        radioGroup.check(R.id.radioBtn_0);
                        break;
                    case pageSecond:
                        radioGroup.check(R.id.radioBtn_1);
                        break;
                    case pageThird:
                        radioGroup.check(R.id.radioBtn_2);
                        break;
                    case pageFourth:
                        radioGroup.check(R.id.radioBtn_3);
                        break;
                    case 4:
                        radioGroup.check(R.id.radioBtn_4);
                        break;
                    case 5:
                        radioGroup.check(R.id.radioBtn_5);
                        break;
                    case 6:
                        radioGroup.check(R.id.radioBtn_6);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Password set: show the dialog and load cards. Cancelled: leave this screen, since no
        // cards are shown without the password step.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                showProgressDialog();
                loadCardList(OKpayMainActivity.this);
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
        // The card detail screen reports RESULT_OK after an unbind, which adds the unbind toast.
        // Either result reloads so the pages match the server.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                showProgressDialog();
                loadCardList(OKpayMainActivity.this);
                Toast.makeText(this, "卡片已解除綁定成功", Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                showProgressDialog();
                loadCardList(OKpayMainActivity.this);
            }
        }
        // RESULT_OK returns without a reload; RESULT_CANCELED reloads without showing the progress
        // dialog.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                return;
            } else if (resultCode == RESULT_CANCELED) {
                loadCardList(OKpayMainActivity.this);
            }
        }
        // Back from the barcode screen reloads cards. A result of 1, which equals
        // Activity.RESULT_FIRST_USER, closes this screen as well.
        if (requestCode == 3) {
            if (resultCode == RESULT_CANCELED) {
                loadCardList(OKpayMainActivity.this);
            } else if (resultCode == 1) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {

        Intent backIntent;

        if (view.equals(backButton2)) {
            backIntent = new Intent(OKpayMainActivity.this, OkpayhubActivity.class);
            backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle b = new Bundle();
            b.putBoolean("RELOGIN", true);
            b.putBoolean("finish", true);
            backIntent.putExtras(b);
            startActivity(backIntent);
            finish();
        }
    }

    /**
     * Asks the server to make the given card the default (DefaultPay "Y") and, on "0000", calls
     * loadCardList to redraw the pages. The context is used only to read shared preferences. The
     * caller shows the progress dialog, and this callback dismisses it.
     */
    public final void modifyCard(Context context, String cardNickname, String cardhash, String CardName) {


        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(context, "okpayaccount");
        String fcm_token = OkpayUtils.getSharedPreference(context, "okpayfcm_token");
        JSONObject json = new JSONObject();
        // As in loadCardList, no stored account means an empty object is encoded and sent.
        if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
            try {
                json.putOpt("type", "modifycard");
                json.putOpt("account", OkpayUtils.mAccount);
                json.putOpt("fcm_token", fcm_token);
                json.putOpt("connect_token", OkpayUtils.mConnect_token);
                json.putOpt("CardHash", cardhash);
                json.putOpt("CardBankName", CardName);
                json.putOpt("CardNickName", cardNickname);
                json.putOpt("DefaultPay", "Y");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String s = OkpayUtils.encodeParameters(json.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),s);

        // Same client and auth header as the auth call in onCreate, unlike loadCardList's
        // getInstanceWS client.
        Call<BasicModel> cardCall = APIClient.getInstance().create(UsersApi.class)
                .postokpaycard(OkpayUtils.getAuthHeader(),requestBody);
        cardCall.enqueue(new Callback<BasicModel>() {
            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                dismissProgressDialog();
                if (!isFinishing()) {
                    if (NetworkInfoTool.Isnetwork(OKpayMainActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OKpayMainActivity.this);
                        String message = "系統忙碌中，請稍後再試。";
                        builder.setCancelable(false);
                        builder.setMessage(message);
                        builder.setPositiveButton("確定", (dialog, id) -> {
                            finish();
                        });
                        builder.show();
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OKpayMainActivity.this);
                        String message = "目前無網路連線，請檢查網路連線狀態";
                        builder.setCancelable(false);
                        builder.setMessage(message);
                        builder.setPositiveButton("確定", (dialog, id) -> {
                            finish();
                        });
                        builder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response){
                // The dialog comes down before the reload; loadCardList does not show it again, so
                // the rebuild runs without a spinner.
                dismissProgressDialog();
                if (response.code() == 200) {
                    BasicModel model = response.body();
                    if (null != model && null != model.items && !TextUtils.isEmpty(model.items.toString())) {
                        String apiresult = model.items.toString();
                        String result = OkpayUtils.decodeApiresult(apiresult);
                        JSONObject resultjson = null;
                        try {
                            resultjson = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON ends the callback here, leaving the
                            // pages unchanged.
                            return;
                        }
                        // Reloading rebuilds every page, so the checkmark, click handlers and
                        // start page follow the new default.
                        if (resultjson.optString("status_code").equals("0000")) {
                            loadCardList(OKpayMainActivity.this);
                        }else {
                            dismissProgressDialog();
                            // Failure codes are handled as in the auth callback: five codes go to
                            // InputPasswordWarnActivity, and others show status_messae in a dialog
                            // that closes this screen.
                            switch (resultjson.optString("status_code")){
                                case "1140":
                                case "1500":
                                case "1502":
                                case "1503":
                                case "2300":
                                    Intent intent = new Intent(OKpayMainActivity.this, InputPasswordWarnActivity.class);
                                    Bundle b = new Bundle();
                                    b.putString("status_messae", resultjson.optString("status_messae"));
                                    b.putString("status_code", resultjson.optString("status_code"));
                                    intent.putExtras(b);
                                    startActivity(intent);
                                    finish();
                                    break;
                                default:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(OKpayMainActivity.this);
                                    String message = resultjson.optString("status_messae");
                                    builder.setCancelable(false);
                                    builder.setMessage(message);
                                    builder.setPositiveButton("確定", (dialog, id) -> {
                                        finish();
                                    });
                                    builder.show();
                            }
                        }
                    }
                }else {
                    // Non-200 replies are passed to getApiResponseErrorMsg; the pages stay as they
                    // were.
                    OkpayUtils.getApiResponseErrorMsg(response);
                }
            }
        });
    }
    /**
     * A static setter that takes the activity and returns the value it stored; the banner download
     * step uses it before drawing.
     */
    public static ImageView setAdImageView(OKpayMainActivity okpayMainActivity,ImageView imageView) {
        return okpayMainActivity.adImageView = imageView;
    }
    public static ImageView getAdImageView(OKpayMainActivity okpayMainActivity) {
        return okpayMainActivity.adImageView;
    }

    /**
     * Read on the worker thread in showCards, after the auth callback has stored the URL.
     */
    public static String getBannerUrl(OKpayMainActivity instance) {
        return instance.bannerUrl;
    }

    /**
     * Returns the URL it stores; called from the auth callback on success.
     */
    public static String setBannerUrl(OKpayMainActivity instance , String url) {
        return instance.bannerUrl = url;
    }


    public static RadioGroup getRadioGroup(OKpayMainActivity instance) {
        return instance.radioGroup;
    }

    /**
     * Returns the boxed flag; callers comparing it with int literals unbox it.
     */
    public static Integer getGoBackFlag(OKpayMainActivity instance) {
        return instance.goBackFlag;
    }

    /**
     * Returns the live static list itself, not a copy, as a raw List; changes a caller makes show
     * up on the next showCards.
     */
    public static List getCardList() {
        return cardList;
    }

}
