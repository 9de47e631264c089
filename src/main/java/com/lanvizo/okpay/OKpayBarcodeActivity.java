/*
 * Shows a time-limited payment barcode and QR code, then watches the server for a payment made
 * with it. Each step starts from the previous step's network callback or activity result: account
 * check, then password entry through SetPasswordActivity, then the card list, then card choice and
 * the barcode request. A successful barcode starts two CountDownTimers that share the fields
 * barcode, cardHash, password and durationMillis. One counts down the barcode's lifetime; the
 * other queries payment status every five seconds until a trade succeeds, fails or errors. Card
 * changes, retries and refreshes come back through onActivityResult and request a new barcode.
 */
package com.lanvizo.okpay;

import static com.lanvizo.okpay.utils.OkpayUtils.decodeApiresult;
import static com.lanvizo.okpay.utils.OkpayUtils.encodeParameters;
import static com.lanvizo.okpay.utils.OkpayUtils.getApiResponseErrorMsg;
import static com.lanvizo.okpay.utils.OkpayUtils.getAuthHeader;
import static com.lanvizo.okpay.utils.OkpayUtils.getBigBarcode;
import static com.lanvizo.okpay.utils.OkpayUtils.getOKpayBarcode;
import static com.lanvizo.okpay.utils.OkpayUtils.getQRcode;
import static com.lanvizo.okpay.utils.OkpayUtils.getSharedPreference;
import static com.lanvizo.okpay.utils.OkpayUtils.mAccount;
import static com.lanvizo.okpay.utils.OkpayUtils.mCardList;
import static com.lanvizo.okpay.utils.OkpayUtils.mCode;
import static com.lanvizo.okpay.utils.OkpayUtils.mConnect_token;
import static com.lanvizo.okpay.utils.OkpayUtils.mMemberID;
import static com.lanvizo.okpay.utils.OkpayUtils.setSharedPreference;
import static com.lanvizo.okpay.utils.OkpayUtils.showApiResponseErrorToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.api.model.CardList;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.lanvizo.solrito.InputPasswordWarnActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uses titleText, backButton, showProgressDialog and dismissProgressDialog without declaring them,
 * so they come from TitleBarActivity. Tokens, member id and the card list live in OkpayUtils
 * statics so other screens can read them.
 */
public class OKpayBarcodeActivity extends TitleBarActivity {
    public static int launchCount = 0;

    private TextView tvNickname;
    private TextView tvBankName;
    private TextView tvCardNum;
    private TextView tvTimer;
    private TextView tvBarcodeNum;
    private ImageView ivQrcode;
    private ImageView ivBarcode;
    private ImageView ivMagnifier;
    private LinearLayout llTimer;
    private LinearLayout llNavInvoice;

    /**
     * Created once in onCreate and reused by showBarcodeDialog, which replaces its content view on
     * every call.
     */
    private Dialog barcodeDialog;
    private ImageView ivCloseDialog;
    private ImageView ivDialogBarcode;

    private final int statusNone = 0;
    private final int statusPending = 1;
    private final int statusDone = 2;

    /**
     * Holds a one-shot five-second timer that is rebuilt for every poll. It stays null until
     * startBarcodePolling first runs, and is cancelled whenever polling must stop.
     */
    private CountDownTimer pollTimer;
    /**
     * Counts down the current barcode's lifetime. startExpiryCountdown replaces it each time a new
     * barcode arrives.
     */
    private CountDownTimer expiryTimer;
    /**
     * The barcode lifetime in milliseconds, taken from the server's Duration in seconds times
     * 1000. It stays 0 until the first barcode is received.
     */
    private long durationMillis = 0L;

    /**
     * The last barcode number from the server. It is drawn on screen, redrawn large in the dialog
     * and sent in every status poll, and stays empty until the first successful request.
     */
    public String barcode = "";
    /**
     * Filled from ChangeCardActivity's "changecard" extra. When it equals "changecard",
     * onCardsLoaded keeps the user's chosen card instead of the default one. It starts as "" so
     * the equals check works before any card change.
     */
    private String changeCardFlag = "";

    /**
     * Position in mCardList whose name, number and nickname are shown when a barcode arrives, so
     * it must stay within that list's range.
     */
    private int cardIndex;
    /**
     * Identifies the selected card to the server in barcode requests and is handed to
     * ChangeCardActivity as "cardhash". It is null until a card is picked.
     */
    private String cardHash;
    /**
     * Set from SetPasswordActivity's "Password" result and sent with every barcode request,
     * including refreshes and retries.
     */
    private String password = "";

    /**
     * Refilled by onCardsLoaded. The same list object is then assigned to OkpayUtils.mCardList, so
     * later clears and refills also change what that static refers to.
     */
    private List<CardList> cardList = new ArrayList<>();

    /**
     * Names the intent extra that carries the launch source. The same key is used when building
     * shortcut intents.
     */
    public String extraKey = "page";
    /**
     * Put into shortcut intents under extraKey. onCreate compares the received extra with it to
     * tell a shortcut launch apart.
     */
    public int shortcutValue = 159;
    /**
     * Overwritten in onCreate by the intent extra, which is 0 when the extra is absent.
     */
    public int launchSource = 1;

    @Override
    public void onStart() {
        super.onStart();

        // 保持螢幕最大亮度
        // Set screen brightness to max at its own Activity
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // screenBrightness takes values from 0 to 1, so 1F is the top of that range.
        layout.screenBrightness = 1F;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Wires every click handler first, then records how the screen was launched, then starts
        // the verifyAccount chain that leads to the first barcode.
        setContentView(R.layout.activity_okpay_barcode);
        super.onCreate(savedInstanceState);
        // titleText is the inherited title bar label.
        titleText.setText("付款條碼");  // Payment barcode

        // Initiate members - start
        tvNickname = (TextView) findViewById(R.id.tv_barcodeNickname);
        ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);
        ivBarcode = (ImageView) findViewById(R.id.iv_barcode);
        ivMagnifier = (ImageView) findViewById(R.id.iv_magnifier);
        tvBarcodeNum = (TextView) findViewById(R.id.tv_barcodeNum);
        tvBankName = (TextView) findViewById(R.id.tv_barcodebankName);
        tvCardNum = (TextView) findViewById(R.id.tv_barcodecardNum);
        tvTimer = (TextView) findViewById(R.id.tv_timer);
        llTimer = (LinearLayout) findViewById(R.id.ll_timer);
        // Initiate - end

        // 點選計時區域，更新條碼 // Click the timer area to update the barcode
        llTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the red colour that onTick sets during the last thirty seconds.
                tvTimer.setTextColor(Color.BLACK);
                expiryTimer.cancel(); // 停止計時 // STOP COUNTDOWN

                // 發送 API，更新條碼 // Send API to update barcode

                showProgressDialog();

                // send the re request barcode
                requestBarcode(OKpayBarcodeActivity.this, cardHash, password);
                // requestBarcode starts polling again on success. startBarcodePolling cancels any
                // earlier timer first, so only one poll timer remains.
                startBarcodePolling(OKpayBarcodeActivity.this); // start timer to query payment status
            }
        });

        // 點選信用卡名稱區域 // Click the credit card name area
        LinearLayout llCardName = (LinearLayout) findViewById(R.id.ll_cardName);

        // Opens the card picker with the current cardHash. The result comes back under request
        // code 1.
        llCardName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OKpayBarcodeActivity.this, ChangeCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("cardhash", cardHash);
                intent.putExtras(bundle);

                // Timer Stops
                expiryTimer.cancel();
                pollTimer.cancel();

                startActivityForResult(intent, 1);
            }
        });

        // 點選發票區域 // Click the invoice area
        llNavInvoice = (LinearLayout) findViewById(R.id.ll_nav_invoice);
        // Looks up the member's invoice carrier settings and reports them in a dialog. Nothing
        // here changes the barcode or the timers.
        llNavInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends code and member_id as JSON, built with an anonymous JSONObject subclass
                // whose initializer fills it. encodeParameters encodes the JSON before sending,
                // and the call carries the auth header.
                APIClient.getInstance().create(UsersApi.class).getprofile2(OkpayUtils.getAuthHeader(), OkpayUtils.encodeParameters(new JSONObject() {{
                    try {
                        putOpt("code", OkpayUtils.mCode);
                        putOpt("member_id", OkpayUtils.mMemberID);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }}.toString())).enqueue(new Callback<BasicModel>() {
                    @Override
                    public void onResponse(final Call<BasicModel> call, final Response<BasicModel> response) {
                        if (response.code() == 200) {
                            // The items field holds encoded text that decodeApiresult turns into
                            // JSON. If parsing fails, jResult stays null and no dialog appears.
                            if (response.body() != null && response.body().items != null && !TextUtils.isEmpty(response.body().items.toString())) {
                                final String result = decodeApiresult(response.body().items.toString());
                                JSONObject jResult = null;
                                try {
                                    jResult = new JSONObject(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (jResult != null && !jResult.equals("")) {
                                    // optString returns "" for a missing key, so a missing or
                                    // empty invoice_carrier means no carrier is bound. A carrier
                                    // with invoice_carrier_okpay equal to "Y" shows its number;
                                    // any other value shows the not-enabled message.
                                    if (jResult.optString("invoice_carrier") != null && jResult.optString("invoice_carrier").length() > 0) {
                                        if (jResult.optString("invoice_carrier_okpay").equals("Y")) {
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                                            builder.setMessage("已綁定載具\n載具編號為【" + jResult.optString("invoice_carrier") + "】");   // Bound carrier // Carrier number is
                                            builder.setPositiveButton("確定", (dialog, id) -> dialog.cancel());     // OK
                                            builder.show();
                                        } else {
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                                            builder.setMessage("未開啟載具\n請先於【Acme Wallet設定>發票載具】進行開啟");   // Carrier not enabled / Please enable it in the wallet settings
                                            builder.setPositiveButton("確定", (dialog, id) -> dialog.cancel());     // OK
                                            builder.show();
                                        }
                                    } else {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                                        builder.setMessage("未綁定載具\n請先於【個人專區>發票載具】進行綁定");   // No carrier bound / Please bind carrier in [Personal Area > Invoice Carrier]
                                        builder.setPositiveButton("確定", (dialog, id) -> dialog.cancel());     // OK
                                        builder.show();
                                    }
                                }
                            }
                        } else {
                            // Any HTTP status other than 200 is reported through a toast, and the
                            // screen stays open.
                            showApiResponseErrorToast(OKpayBarcodeActivity.this, response);
                        }
                    }

                    @Override
                    public void onFailure(final Call<BasicModel> call, final Throwable t) {
                        // A transport failure picks its message by whether the device has a
                        // network. Both messages close the screen when acknowledged. The
                        // isFinishing check keeps a dialog from being shown on an activity that is
                        // already closing.
                        dismissProgressDialog();

                        if (!isFinishing()) {
                            if (!NetworkInfoTool.Isnetwork(OKpayBarcodeActivity.this)) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage("目前無網路連線，請檢查網路連線狀態");    // Currently no internet connection, please check the connection status
                                builder.setPositiveButton("確定", (dialog, which) -> finish());     // OK
                                builder.show();
                            } else {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                                builder.setCancelable(false);
                                builder.setMessage("系統忙碌中，請稍後再試。");   // System is busy, please try again later.
                                builder.setPositiveButton("確定", (dialog, which) -> finish());     // OK
                                builder.show();
                            }
                        }
                    }
                });
            }
        });

        // getIntExtra falls back to 0 when the extra is missing, so normal launches never match
        // shortcutValue.
        final Intent intent = getIntent();
        if (intent != null) {
            launchSource = intent.getIntExtra(extraKey, 0);
        }

        // A shortcut launch is stored in shared preferences as "Shortcut" = "byShortcut".
        if (launchSource == shortcutValue) {
            setSharedPreference(this, "Shortcut", "byShortcut");
        }

        // The progress dialog shown here is dismissed on every path of verifyAccount: missing
        // account, response or failure.
        showProgressDialog();
        verifyAccount(this);

        //---------用於顯示對話框，大條碼--------------------------
        //-----For Dialog display, big barcode--------------------------
        barcodeDialog = new Dialog(this);

        // The barcode image and the magnifier icon both open the same enlarged barcode.
        ivBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBarcodeDialog();
            }
        });

        ivMagnifier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBarcodeDialog();
            }
        });

        // 點選捷徑按鈕 // Click the shortcut button
        LinearLayout llNavShortcut = findViewById(R.id.ll_nav_shortcut);
        llNavShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pinned shortcuts need ShortcutManager.requestPinShortcut, available from Android
                // O. Older versions use the launcher install broadcast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createPinnedShortcut(OKpayBarcodeActivity.this, OKpayBarcodeActivity.this);
                } else {
                    createLegacyShortcut(OKpayBarcodeActivity.this, OKpayBarcodeActivity.this);
                }
            }
        });

        // Returns to OKpayMainActivity with goback=1. FLAG_ACTIVITY_CLEAR_TOP removes activities
        // above an existing main screen instance, and finish removes this screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OKpayBarcodeActivity.this, OKpayMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("goback", 1);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Treats the release of the hardware Back key like the title bar back button and returns true
     * to consume it. Every other key returns false and is left unhandled here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final Intent intent = new Intent(this, OKpayMainActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putInt("goback", 1);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Cancels both timers so no tick, expiry dialog or poll runs after the activity is gone. The
     * null checks cover a screen closed before any barcode or poll existed.
     */
    @Override
    public void onDestroy() {
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Static so it can be called with any activity instance. It reads extraKey and shortcutValue
     * from the activity passed in, and the label from the okpay_name string resource.
     */
    public static void createPinnedShortcut(OKpayBarcodeActivity activity, Context context) {
        final String label = context.getResources().getString(R.string.okpay_name);
        ShortcutManager shortcutManager = null;

        // ShortcutManager exists only from API 25 (N_MR1). Below that it stays null and nothing
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            shortcutManager = context.getSystemService(ShortcutManager.class);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && shortcutManager != null) {
            // The request is made only when the launcher supports pinning and the app has no
            // pinned shortcut at all. Any existing pinned shortcut, even a different one, leads to
            // the "already exists" toast.
            if (shortcutManager.isRequestPinShortcutSupported()) {
                if (shortcutManager.getPinnedShortcuts().size() == 0) {
                    Intent intent = new Intent(context, OKpayBarcodeActivity.class);
                    // ShortcutInfo requires an intent with an action, so ACTION_VIEW is set. The
                    // extra makes the shortcut launch record itself through onCreate.
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra(activity.extraKey, activity.shortcutValue);

                    // Uses the fixed shortcut id "id". The PendingIntent broadcast to
                    // SettingsActivity.ShortcutReceiver is sent by the system once the pin is
                    // confirmed.
                    shortcutManager.requestPinShortcut(new ShortcutInfo.Builder(context, "id")
                            .setShortLabel(label)
                            .setIcon(Icon.createWithResource(context, R.mipmap.okpay_launcher))
                            .setIntent(intent)
                            .build(), PendingIntent.getBroadcast(context, 0,
                            new Intent(context, SettingsActivity.ShortcutReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
                } else {
                    Toast.makeText(activity, "付款條碼捷徑已存在", Toast.LENGTH_SHORT).show();   // Payment Barcode Shortcut already exists
                }
            } else {
                Toast.makeText(context, "Pinned shortcuts are not supported!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the launcher to add a home screen icon through the INSTALL_SHORTCUT broadcast. The icon
     * is named from okpay_name and launches this screen with the shortcut extra.
     */
    public static void createLegacyShortcut(OKpayBarcodeActivity activity, Context context) {
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(R.string.okpay_name));
        // "duplicate" set to false asks the launcher not to add a second icon with the same name.
        shortcutintent.putExtra("duplicate", false);

        Intent intent = new Intent(activity, OKpayBarcodeActivity.class);
        intent.putExtra(activity.extraKey, activity.shortcutValue);

        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.mipmap.okpay_launcher);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        context.sendBroadcast(shortcutintent);
    }

    /**
     * Setting the content view again on each call replaces the old views, so the image and close
     * button are looked up and wired afresh every time.
     */
    public final void showBarcodeDialog() {
        barcodeDialog.setContentView(R.layout.dialog_okpay_barcode);

        ivCloseDialog = (ImageView) barcodeDialog.findViewById(R.id.iv_closeDialog);

        ivDialogBarcode = (ImageView) barcodeDialog.findViewById(R.id.iv_okpayBarcode);
        // Draws the current barcode field at 1000×400. Before the first barcode arrives, that
        // field is "".
        ivDialogBarcode.setImageBitmap(getBigBarcode(barcode, 1000, 400));

        // Close Imageview, press does barcodeDialog dismiss
        ivCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barcodeDialog.dismiss();
            }
        });

        barcodeDialog.show();
    }

    /**
     * The first step of the chain. If no account is stored, it shows a non-cancellable login
     * prompt that closes the screen, and returns without any request. Otherwise it posts code,
     * type "query", account and the FCM token, all read from shared preferences and OkpayUtils.
     */
    private void verifyAccount(final Context context) {
        mAccount = getSharedPreference(context, "okpayaccount");
        String FcmToken = getSharedPreference(context, "okpayfcm_token");

        JSONObject jsonParams = new JSONObject();
        if (!TextUtils.isEmpty(mAccount)) {
            try {
                jsonParams.putOpt("code", mCode);
                jsonParams.putOpt("type", "query");
                jsonParams.putOpt("account", mAccount);
                jsonParams.putOpt("fcm_token", FcmToken);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            dismissProgressDialog();

            final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
            builder.setCancelable(false);
            builder.setMessage("請重新於Acme Shop APP登入會員，謝謝。");  // Please log in to the member app again. Thank you.
            builder.setPositiveButton("確定", (dialog, which) -> finish());     // OK
            builder.show();
            return;
        }
        // The JSON is encoded by encodeParameters and sent as the request body with the
        // application/json media type, along with the auth header.
        final String encodeParams = encodeParameters(jsonParams.toString());
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encodeParams);

        APIClient.getInstance().create(UsersApi.class).postokpayauth(getAuthHeader(), requestBody).enqueue(new Callback<BasicModel>() {

            @Override
            public void onResponse(final Call<BasicModel> call, final Response<BasicModel> response) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body().items != null && !TextUtils.isEmpty(response.body().items.toString())) {
                        final String result = decodeApiresult(response.body().items.toString());
                        JSONObject jResult = null;
                        try {
                            jResult = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        assert jResult != null;
                        // Status "0000" means the account is accepted. The connect_token and
                        // member_id it returns go into OkpayUtils statics and shared preferences,
                        // where loadCardList, requestBarcode and polling read them.
                        if (jResult.optString("status_code").equals("0000")) {
                            mConnect_token = jResult.optString("connect_token");
                            mMemberID = jResult.optString("member_id");

                            if (context != null) {
                                setSharedPreference(context, "connect_token", mConnect_token);
                                setSharedPreference(context, "member_id", mMemberID);
                            }

                            final Intent intent = new Intent();

                            // An empty okpay_enable_date sends the user to RegisterFirstActivity
                            // with the banner and service URLs and closes this screen. Otherwise
                            // SetPasswordActivity opens with request code 0, and its result
                            // continues the chain in onActivityResult.
                            if (jResult.optString("okpay_enable_date").equals("")) {
                                dismissProgressDialog();
                                intent.setClass(OKpayBarcodeActivity.this, RegisterFirstActivity.class);
                                final Bundle bundle = new Bundle();
                                bundle.putString("banner_binding_picurl", jResult.optString("banner_binding_pic"));
                                bundle.putString("service_content_url", jResult.optString("service_content_url"));
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            } else {
                                dismissProgressDialog();
                                Intent setPassword = new Intent(OKpayBarcodeActivity.this, SetPasswordActivity.class);
                                startActivityForResult(setPassword, 0);
                            }
                        } else {
                            dismissProgressDialog();
                            // The five listed codes open InputPasswordWarnActivity, passing the
                            // message and code under the keys status_messae and status_code, then
                            // close this screen. Any other code shows status_messae in a dialog
                            // whose OK closes the screen.
                            String StatusCode = jResult.optString("status_code");
                            // These codes open the warning page, any other shows the message
                            switch (StatusCode) {
                                case "1500":
                                case "1503":
                                case "2300":
                                case "1140":
                                case "1502":
                                    Intent intentwarn = new Intent(OKpayBarcodeActivity.this, InputPasswordWarnActivity.class);
                                    Bundle bundlewarn = new Bundle();
                                    bundlewarn.putString("status_messae", jResult.optString("status_messae"));
                                    bundlewarn.putString("status_code", jResult.optString("status_code"));
                                    intentwarn.putExtras(bundlewarn);
                                    startActivity(intentwarn);
                                    finish();
                                    break;
                                default:
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                                    builder.setCancelable(false);
                                    String messae = jResult.optString("status_messae");
                                    builder.setMessage(messae);
                                    builder.setPositiveButton("確定", (dialog, id) -> finish());     // OK
                                    builder.show();
                                    break;
                            }
                        }
                    }
                } else {
                    // A status other than 200 dismisses the progress dialog and shows a toast. No
                    // further step of the chain runs.
                    dismissProgressDialog();
                    showApiResponseErrorToast(OKpayBarcodeActivity.this, response);
                }
            }

            @Override
            public void onFailure(final Call<BasicModel> call, final Throwable t) {
                // Same failure handling as the other requests: a no-network message or a busy
                // message, both closing the screen.
                dismissProgressDialog();
                if (!isFinishing()) {
                    if (!NetworkInfoTool.Isnetwork(OKpayBarcodeActivity.this)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("目前無網路連線，請檢查網路連線狀態"); // Currently no internet connection, please check the connection status
                        builder.setPositiveButton("確定", (dialog, id) -> finish());     // OK
                        builder.show();
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("系統忙碌中，請稍後再試。"); // System is busy, please try again later.
                        builder.setPositiveButton("確定", (dialog, id) -> finish());     // OK
                        builder.show();
                    }
                }
            }
        });
    }

    /**
     * Each request code is checked in its own if block. A result code not named under a request is
     * ignored, and the screen stays as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 0 comes from SetPasswordActivity. OK stores the entered password and loads the
        // cards; cancelling closes this screen, because no barcode can be requested without the
        // password.
        if (requestCode == 0) {        // SetPasswordActivity Request Code
            if (resultCode == RESULT_OK) {
                showProgressDialog();

                password = data.getStringExtra("Password");
                loadCardList(this);
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }

        // Request 1 comes from ChangeCardActivity, which was opened with both timers stopped.
        if (requestCode == 1) {        // ChangeCardActivity Request Code
            if (resultCode == RESULT_OK) {    // Change credit card successful

                showProgressDialog();

                // 將選取後的信用卡資訊回寫 // Write back the selected credit card information
                Bundle bundle = data.getExtras();
                // row_index becomes the index used to show card details. cardHash is replaced only
                // when the result carries one, so a missing hash keeps the previous card.
                cardIndex = bundle.getInt("row_index");

                if(bundle.getString("cardhash") != null) {
                    cardHash = bundle.getString("cardhash");
                }
                // The flag makes onCardsLoaded keep this choice instead of reselecting the default
                // card.
                changeCardFlag = bundle.getString("changecard");

                // The list is reloaded before the barcode request, so mCardList matches the server
                // when cardIndex is applied.
                loadCardList(this);
            } else if (resultCode == 1) {
                setResult(1);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel the same card gets a fresh barcode. Its success restarts both timers
                // stopped when the picker opened.
                tvTimer.setTextColor(Color.BLACK);
                showProgressDialog();
                requestBarcode(OKpayBarcodeActivity.this, cardHash, password);
            }
        }

        // Request 2 comes from the payment failure screen. OK requests a new barcode with the same
        // card and password; cancelling closes this screen.
        if (requestCode == 2) {        // PayResultFailActivity返回的結果
            if (resultCode == RESULT_OK) {    // 重新取得付款條碼 // Request the payment barcode again
                showProgressDialog();
                requestBarcode(OKpayBarcodeActivity.this, cardHash, password);
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }

        // Results carrying request code 1005 rerun the whole chain from verifyAccount on OK, or
        // close this screen on cancel.
        if (requestCode == 1005) {        // Verify request code
            if (resultCode == RESULT_OK) {
                showProgressDialog();
                verifyAccount(this);

            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * The second step, run after a password is known. It uses capitalised keys and sends MemberID
     * and Connect_Token saved by verifyAccount, through getInstanceWS with no auth header. With no
     * stored account the JSON stays empty and is still sent.
     */
    private void loadCardList(final Context context) {
        mAccount = getSharedPreference(context, "okpayaccount");
        String FcmToken = getSharedPreference(context, "okpayfcm_token");

        JSONObject jsonParams = new JSONObject();
        if (!TextUtils.isEmpty(mAccount)) {
            try {
                jsonParams.putOpt("Code", mCode);
                jsonParams.putOpt("Account", mAccount);
                jsonParams.putOpt("MemberID", mMemberID);
                jsonParams.putOpt("Type", "query");
                jsonParams.putOpt("Fcm_Token", FcmToken);
                jsonParams.putOpt("Connect_Token", mConnect_token);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        final String encodeParams = encodeParameters(jsonParams.toString());
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encodeParams);

        APIClient.getInstanceWS().create(UsersApi.class).postGetCardList(requestBody).enqueue(new Callback<BasicModel>() {

            @Override
            public void onResponse(final Call<BasicModel> call, final Response<BasicModel> response) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body().items != null && !TextUtils.isEmpty(response.body().items.toString())) {
                        final String result = decodeApiresult(response.body().items.toString());
                        JSONObject jResult = null;
                        try {
                            jResult = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        assert jResult != null;
                        // ResultCode "1000" means success. ResultData equal to "[]" means no
                        // cards, so a dialog sends the user to AddCreditCardActivity with goback=1
                        // and closes this screen.
                        if (jResult.optString("ResultCode").equals("1000")) {
                            if (jResult.optString("ResultData") == null || jResult.optString("ResultData").equals("[]")) {
                                dismissProgressDialog();
                                if (!isFinishing()) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                                    builder.setCancelable(false);
                                    builder.setMessage("請先新增信用卡");       // Please add credit card first
                                    builder.setPositiveButton("確定", (dialog, id) -> {     // OK
                                        Intent intent = new Intent(OKpayBarcodeActivity.this, AddCreditCardActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("goback", 1);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                    });
                                    builder.show();
                                }
                            } else {
                                // The TypeToken keeps the full List<CardList> type, which erasure
                                // would otherwise lose, so Gson builds CardList objects. A
                                // JsonSyntaxException is only printed, and no barcode is
                                // requested.
                                final Gson jsonParser = new Gson();
                                final Type type = new TypeToken<List<CardList>>() {
                                }.getType();
                                try {
                                    onCardsLoaded((List<CardList>) jsonParser.fromJson(jResult.optString("ResultData"), type));
                                } catch (JsonSyntaxException jsonSyntaxException) {
                                    jsonSyntaxException.printStackTrace();
                                }
                            }
                        } else {
                            // Any other ResultCode gets the same split as verifyAccount: the
                            // listed codes open the warning page, others show ResultMessage and
                            // close the screen.
                            dismissProgressDialog();
                            String ResultCode = jResult.optString("ResultCode");
                            // These codes open the warning page, any other shows the message
                            switch (ResultCode) {
                                case "1500":
                                case "1503":
                                case "2300":
                                case "1140":
                                case "1502":
                                    Intent intentwarn = new Intent(OKpayBarcodeActivity.this, InputPasswordWarnActivity.class);
                                    Bundle bundlewarn = new Bundle();
                                    bundlewarn.putString("status_messae", jResult.optString("ResultMessage"));
                                    bundlewarn.putString("status_code", jResult.optString("ResultCode"));
                                    intentwarn.putExtras(bundlewarn);
                                    startActivity(intentwarn);
                                    finish();
                                    break;
                                default:
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                                    builder.setCancelable(false);
                                    String messae = jResult.optString("ResultMessage");
                                    builder.setMessage(messae);
                                    builder.setPositiveButton("確定", (dialog, id) -> finish());     // OK
                                    builder.show();
                                    break;
                            }
                        }
                    }
                } else {
                    // A status other than 200 shows an error toast, and the chain stops here.
                    dismissProgressDialog();
                    showApiResponseErrorToast(OKpayBarcodeActivity.this, response);
                }
            }

            @Override
            public void onFailure(final Call<BasicModel> call, final Throwable t) {
                // Network or transport failure shows a no-network or busy dialog that closes the
                // screen.
                dismissProgressDialog();
                if (!isFinishing()) {
                    if (!NetworkInfoTool.Isnetwork(OKpayBarcodeActivity.this)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("目前無網路連線，請檢查網路連線狀態"); // Currently no internet connection, please check the connection status
                        builder.setPositiveButton("確定", (dialog, which) -> finish());     // OK
                        builder.show();
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("系統忙碌中，請稍後再試。");    // System is busy, please try again later.
                        builder.setPositiveButton("確定", (dialog, which) -> finish());     // OK
                        builder.show();
                    }
                }
            }
        });
    }

    /**
     * Copies the server cards into cardList and publishes that list through mCardList, then picks
     * the card and requests its barcode.
     */
    private void onCardsLoaded(final List<CardList> cards) {
        cardList.clear();
        for (CardList card : cards) {
            cardList.add(card);
        }

        mCardList = cardList;

        // Without a picker choice, the loop has no break, so the last card with DefaultPay "Y"
        // wins. For flags N, Y, Y, cardIndex becomes 2. If no card is marked, cardIndex and
        // cardHash keep their earlier values.
        if (!changeCardFlag.equals("changecard")) {
            for (int i = 0; i < mCardList.size(); i++) {
                if (mCardList.get(i).getDefaultPay().equals("Y")) {
                    cardIndex = i;
                    cardHash = mCardList.get(i).getCardHash();
                }
            }
        }

        // Runs even when the choice came from the picker, using the cardHash set in
        // onActivityResult.
        requestBarcode(this, cardHash, password);
    }

    /**
     * The third step, also used for every refresh and retry. The card and password come from the
     * parameters rather than the fields. It sends MemberID, CardHash, IsRedeem "N", account, FCM
     * token, Connect_Token and Password, with WalletDefineCode and ActivityCode left empty.
     */
    public final void requestBarcode(final Context context, final String cardId, final String password) {
        mAccount = getSharedPreference(context, "okpayaccount");
        String FcmToken = getSharedPreference(context, "okpayfcm_token");

        JSONObject jsonParams = new JSONObject();
        if (!TextUtils.isEmpty(mAccount)) {
            try {
                jsonParams.putOpt("MemberID", mMemberID);
                jsonParams.putOpt("CardHash", cardId);
                jsonParams.putOpt("IsRedeem", "N");
                jsonParams.putOpt("Account", mAccount);
                jsonParams.putOpt("Fcm_Token", FcmToken);
                jsonParams.putOpt("Connect_Token", mConnect_token);
                jsonParams.putOpt("Password", password);
                jsonParams.putOpt("WalletDefineCode", "");
                jsonParams.putOpt("ActivityCode", "");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        final String encodeParams = encodeParameters(jsonParams.toString());
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encodeParams);

        APIClient.getInstanceWS().create(UsersApi.class).postGetBarcode(requestBody).enqueue(new Callback<BasicModel>() {

            @Override
            public void onResponse(final Call<BasicModel> call, final Response<BasicModel> response) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body().items != null && !TextUtils.isEmpty(response.body().items.toString())) {
                        final String result = decodeApiresult(response.body().items.toString());
                        JSONObject jResult = null;
                        try {
                            jResult = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        assert jResult != null;
                        // On "1000" the barcode is stored first, because the dialog and the status
                        // polls read the field. It is then drawn as a 1320×210 barcode, as text
                        // and as a QR code.
                        if (jResult.optString("ResultCode").equals("1000")) {
                            barcode = jResult.optString("Barcode");
                            ivBarcode.setImageBitmap(getOKpayBarcode(barcode,
                                    1320, 210));
                            tvBarcodeNum.setText(barcode);
                            ivQrcode.setImageBitmap(getQRcode(barcode));

                            // 轉換存活時間(秒)換算成 毫秒
                            // Convert survival time (seconds) to milliseconds
                            durationMillis = Long.parseLong(jResult.optString("Duration")) * 1000L;

                            // Bank names longer than eight characters are cut to eight plus "...":
                            // "ABCDEFGHIJ" shows as "ABCDEFGH...". cardIndex must be a valid index
                            // of mCardList here.
                            if (mCardList.get(cardIndex).getCardName().length() > 8) {
                                tvBankName.setText(mCardList.get(cardIndex).getCardName().substring(0, 8) + "...");
                            } else {
                                tvBankName.setText(mCardList.get(cardIndex).getCardName());
                            }
                            tvCardNum.setText(mCardList.get(cardIndex).getCardNo());
                            tvNickname.setText(mCardList.get(cardIndex).getCardNickName());

                            // The progress dialog closes before the timers start, so the countdown
                            // is visible from its first tick.
                            dismissProgressDialog();

                            // Count down the barcode's remaining time
                            startExpiryCountdown(OKpayBarcodeActivity.this);

                            // Start the barcode payment query timer
                            startBarcodePolling(OKpayBarcodeActivity.this);
                        } else {
                            // A failed barcode request shows nothing new on screen. The listed
                            // codes open the warning page; any other shows ResultMessage and
                            // closes the screen.
                            dismissProgressDialog();

                            String ResultCode = jResult.optString("ResultCode");
                            // These codes open the warning page, any other shows the message
                            switch (ResultCode) {
                                case "1500":
                                case "1503":
                                case "2300":
                                case "1140":
                                case "1502":
                                    Intent intentwarn = new Intent(OKpayBarcodeActivity.this, InputPasswordWarnActivity.class);
                                    Bundle bundlewarn = new Bundle();
                                    bundlewarn.putString("status_messae", jResult.optString("ResultMessage"));
                                    bundlewarn.putString("status_code", jResult.optString("ResultCode"));
                                    intentwarn.putExtras(bundlewarn);
                                    startActivity(intentwarn);
                                    finish();
                                    break;
                                default:
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                                    builder.setCancelable(false);
                                    String messae = jResult.optString("ResultMessage");
                                    builder.setMessage(messae);
                                    builder.setPositiveButton("確定", (dialog, which) -> finish());     // OK
                                    builder.show();
                                    break;
                            }
                        }
                    }
                } else {
                    // A status other than 200 keeps the old barcode and timers as they were and
                    // shows an error toast.
                    dismissProgressDialog();
                    showApiResponseErrorToast(OKpayBarcodeActivity.this, response);
                }
            }

            @Override
            public void onFailure(final Call<BasicModel> call, final Throwable t) {
                // Network failure closes the screen through a no-network or busy dialog.
                dismissProgressDialog();
                if (!isFinishing()) {
                    if (!NetworkInfoTool.Isnetwork(OKpayBarcodeActivity.this)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("目前無網路連線，請檢查網路連線狀態"); // Currently no internet connection, please check the connection status
                        builder.setPositiveButton("確定", (dialog, which) -> finish());     // OK
                        builder.show();
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("系統忙碌中，請稍後再試。");   // System is busy, please try again later.
                        builder.setPositiveButton("確定", (dialog, which) -> finish());     // OK
                        builder.show();
                    }
                }
            }
        });
    }

    /**
     * Counts durationMillis down in one-second ticks and shows it as mm:ss. 95000 ms gives min 1
     * and sec 35, so the label shows 01:35. Minutes are taken modulo 60, so the display only
     * covers lifetimes up to 59:59.
     */
    public void startExpiryCountdown(final Activity activity) {
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }

        expiryTimer = new CountDownTimer(durationMillis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                NumberFormat f = new DecimalFormat("00");
                long min = (millisUntilFinished / (60 * 1000L)) % 60;
                long sec = (millisUntilFinished / 1000L) % 60;

                // The label turns red once thirty seconds or fewer remain, and stays red until a
                // refresh path sets it back to black.
                if ((min == 0) && (sec <= 30)) {
                    tvTimer.setTextColor(Color.RED);
                }

                tvTimer.setText("剩餘時間：" + f.format(min) + ":" + f.format(sec)); // Remaining Time
            }

            // At expiry, if the screen is still open, polling stops and the label is pinned at
            // 00:00. A non-cancellable dialog then offers the main screen or a refresh; a refresh
            // requests a new barcode, whose success restarts both timers.
            @Override
            public void onFinish() {
                //------Stop Calling barcode payment query timer API--------------------------
                if (!activity.isFinishing()) {
                    pollTimer.cancel();
                    tvTimer.setText("剩餘時間：00:00"); // Remaining Time

                    final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage("您的條碼有效期限已過期，請點選更新條碼再試一次"); // Your barcode validity period has expired, please select to update the barcode and try again.
                    builder.setNegativeButton("回首頁", (dialog, id) -> {   // Go Back To Main Page
                        Intent intent = new Intent(OKpayBarcodeActivity.this, OKpayMainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("goback", 1);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    });
                    builder.setPositiveButton("更新條碼", (dialog, id) -> {        // Update Barcode
                        tvTimer.setTextColor(Color.BLACK);
                        showProgressDialog();
                        requestBarcode(OKpayBarcodeActivity.this, cardHash, password);
                    });
                    builder.show();
                }
            }
        }.start();
    }

    /**
     * Runs one payment check five seconds after being called. onTick does nothing, and onFinish
     * sends the status query. Each pending answer calls this method again, so checks repeat about
     * every five seconds plus the request time, until a result ends them or the timer is
     * cancelled.
     */
    public void startBarcodePolling(final Activity activity) {
        // 重置之前的計時器 // Reset previous timer
        if (pollTimer != null) {
            pollTimer.cancel();
        }

        pollTimer = new CountDownTimer(5000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                if (!activity.isFinishing()) {

                    // 查詢付款狀態，帶入參數: 條碼編號 // Query the payment status with the barcode number
                    JSONObject jsonParams = new JSONObject();
                    if (!TextUtils.isEmpty(mAccount)) {
                        try {
                            jsonParams.putOpt("Barcode", barcode);
                            jsonParams.putOpt("MemberID", mMemberID);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }

                    final String encodeParams = encodeParameters(jsonParams.toString());
                    final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encodeParams);

                    APIClient.getInstanceWS().create(UsersApi.class).postGetBarcodeStatus(requestBody).enqueue(new Callback<BasicModel>() {

                        @Override
                        public void onResponse(final Call<BasicModel> call, final Response<BasicModel> response) {
                            if (response.code() == 200) {
                                if (response.body() != null && response.body().items != null && !TextUtils.isEmpty(response.body().items.toString())) {
                                    final String result = decodeApiresult(response.body().items.toString());
                                    JSONObject jResult = null;
                                    try {
                                        jResult = new JSONObject(result);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    assert jResult != null;
                                    if (jResult.optString("ResultCode").equals("1000")) {

                                        // IsTrade "true" opens PayResultSuccessActivity with the
                                        // trade details and closes this screen. An empty
                                        // MerchantTradeNo means no trade yet, so another check is
                                        // scheduled. Any other answer opens PayResultFailActivity
                                        // with TradeResult under request code 2, whose result is
                                        // handled in onActivityResult.
                                        if (jResult.optString("IsTrade").equals("true")) {
                                            //--------payment done, timer stops----------------------------------------------
                                            pollTimer.cancel();
                                            Intent intent = new Intent(OKpayBarcodeActivity.this, PayResultSuccessActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TradeTime", jResult.optString("TradeTime"));
                                            bundle.putString("CardName", jResult.optString("CardName"));
                                            bundle.putString("CardNo", jResult.optString("CardNo"));
                                            bundle.putString("StoreName", jResult.optString("StoreName"));
                                            bundle.putString("Amount", jResult.optString("Amount"));
                                            bundle.putString("ServiceTradeNo", jResult.optString("ServiceTradeNo"));
                                            bundle.putString("MerchantTradeNo", jResult.optString("MerchantTradeNo"));
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();
                                        } else if (jResult.optString("MerchantTradeNo").equals("")) {
                                            //--------no trade yet, keep polling--------------------------------------------------
                                            startBarcodePolling(OKpayBarcodeActivity.this);
                                        } else {
                                            //--------payment failed, timer stops----------------------------------------------
                                            pollTimer.cancel();
                                            Intent intent = new Intent(OKpayBarcodeActivity.this, PayResultFailActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TradeResult", jResult.optString("TradeResult"));
                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 2);
                                        }
                                    } else {
                                        // Any ResultCode other than "1000" stops polling. The
                                        // listed codes open the warning page; any other shows
                                        // ResultMessage and closes the screen.
                                        pollTimer.cancel();
                                        dismissProgressDialog();
                                        final String ResultCode = jResult.optString("ResultCode");
                                        // These codes open the warning page, any other shows the message
                                        switch (ResultCode) {
                                            case "1500":
                                            case "1503":
                                            case "2300":
                                            case "1140":
                                            case "1502":
                                                Intent intentwarn = new Intent(OKpayBarcodeActivity.this, InputPasswordWarnActivity.class);
                                                Bundle bundlewarn = new Bundle();
                                                bundlewarn.putString("status_messae", jResult.optString("ResultMessage"));
                                                bundlewarn.putString("status_code", jResult.optString("ResultCode"));
                                                intentwarn.putExtras(bundlewarn);
                                                startActivity(intentwarn);
                                                finish();
                                                break;
                                            default:
                                                final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                                                builder.setCancelable(false);
                                                String messae = jResult.optString("ResultMessage");
                                                builder.setMessage(messae);
                                                builder.setPositiveButton("確定", (dialog, id) -> finish());     // OK
                                                builder.show();
                                                break;
                                        }
                                    }
                                }
                            } else {
                                // A status other than 200 does not stop polling: the error message
                                // is fetched and the next check is scheduled.
                                getApiResponseErrorMsg(response);
                                startBarcodePolling(OKpayBarcodeActivity.this);
                            }
                        }

                        @Override
                        public void onFailure(final Call<BasicModel> call, final Throwable t) {
                            // A transport failure stops polling for good and shows a no-network or
                            // busy dialog that closes the screen.
                            pollTimer.cancel();

                            dismissProgressDialog();
                            if (!isFinishing()) {
                                if (!NetworkInfoTool.Isnetwork(OKpayBarcodeActivity.this)) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                                    builder.setCancelable(false);
                                    builder.setMessage("目前無網路連線，請檢查網路連線狀態");
                                    builder.setPositiveButton("確定", (dialog, which) -> finish());     // OK
                                    builder.show();
                                } else {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(OKpayBarcodeActivity.this);
                                    builder.setCancelable(false);
                                    builder.setMessage("系統忙碌中，請稍後再試。");
                                    builder.setPositiveButton("確定", (dialog, which) -> finish());     // OK
                                    builder.show();
                                }
                            }
                        }
                    });
                }
            }
        }.start();     // start poll
    }
}
