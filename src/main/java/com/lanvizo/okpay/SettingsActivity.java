/*
 * Shows the payment app's settings screen and keeps its controls in step with the server. onCreate
 * wires the rows and hides the fingerprint row when the device cannot use it. It then sends an
 * auth query, and only a reply with status 0000 stores connect_token and member_id (in OkpayUtils
 * statics and shared preferences) and fires two follow-up requests: one reads the profile's
 * invoice carrier, the other reads the card list and sets hasCards. Later switch changes go out
 * through patchInvoiceCarrier and postPasswordVerify; the fingerprint listener is attached in
 * onResume and works with onActivityResult and the biometricPending flag. The barcode shortcut is
 * pinned through ShortcutManager on Android 8.0 and up, or requested by a launcher broadcast below
 * that.
 */
package com.lanvizo.okpay;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.lanvizo.solrito.InputPasswordWarnActivity;
import com.lanvizo.solrito.QuestionActivity;
import com.lanvizo.solrito.ServiceTermsActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most request builders here read and overwrite static fields of OkpayUtils (mAccount, mCode,
 * mMemberID, mConnect_token), so the order of replies decides what later requests send. Views are
 * bound once in onCreate, and the fingerprint listener is bound again in every onResume.
 */
public class SettingsActivity extends TitleBarActivity {

    /**
     * Hidden by the profile reply when it carries an empty invoice_carrier; otherwise it stays
     * visible with invoiceSwitch set from invoice_carrier_okpay.
     */
    public LinearLayout carryInvLayout;
    /**
     * Set to GONE in onCreate if fingerprint hardware is absent, no fingerprint is enrolled, or
     * the keyguard is not secure; any one of the three is enough.
     */
    public LinearLayout fingerLayout;
    public LinearLayout questionLayout;
    public LinearLayout serviceTermsLayout;
    public LinearLayout changePswLayout;

    public Switch invoiceSwitch;
    /**
     * Its listener is set in onResume, not onCreate, so setChecked calls made before the first
     * onResume do not reach it.
     */
    public Switch fingerSwitch;
    private TextView setShortcutText;

    /**
     * Both URLs stay null until the auth reply sets them, so tapping the question or terms row
     * earlier passes a null extra to the opened activity.
     */
    public String questionUrl;
    public String serviceTermsUrl;
    /**
     * Filled from the profile reply's invoice_carrier and sent back unchanged by
     * patchInvoiceCarrier whenever invoiceSwitch is toggled.
     */
    public String invoiceCarrier;

    public static int resultCode;
    private final int typeNone = 0;
    private final int typeOne = 1;

    /**
     * Used only in onCreate to decide whether the fingerprint row is shown.
     */
    public FingerprintManagerCompat biometricHelper;
    /**
     * Stays false until the card-list reply arrives, so a shortcut tap before that reply shows the
     * add-card dialog even if the user has cards.
     */
    public Boolean hasCards = false;

    /**
     * Key and value put into every shortcut intent for OKpayBarcodeActivity; for example, the
     * launched intent carries extra "page" with int 159.
     */
    public String extraKey = "page";
    public int extraValue = 159;
    public int defaultFlag = 1;
    /**
     * Gates the fingerprint listener: while false, a switch change sends nothing and only sets it
     * to true. The auth reply sets it to true when is_set_biometric is Y, and the listener sets it
     * to true after every change.
     */
    public Boolean biometricPending = false;
    /**
     * Set to true only around the programmatic setChecked calls in the profile reply, so those
     * state changes do not send a patch back to the server.
     */
    private boolean invoiceSyncing = false;

    /**
     * Wired to this activity's onClick, which maps a tap to onBackPressed.
     */
    public ImageButton backButton5;

    @Override
    @SuppressLint("ServiceCast")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The dialog covers the whole chain of startup requests. It is dismissed on auth failure,
        // on a non-200 or non-0000 auth reply, and when the card-list reply or any request failure
        // arrives.
        showProgressDialog();

        carryInvLayout = findViewById(R.id.ll_carryInv);
        invoiceSwitch = findViewById(R.id.sw_invoice);

        // This listener is attached before the profile reply arrives. The setChecked calls in that
        // reply pass through it while invoiceSyncing is set, and then send nothing.
        invoiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Without this return, restoring the server's value would immediately PATCH the
                // same value back and show a second progress dialog.
                if (invoiceSyncing) {
                    return;
                }
                // patchInvoiceCarrier's callbacks dismiss this dialog on both success and failure.
                showProgressDialog();
                // For example, with invoiceCarrier C, switching on sends invoice_carrier C and
                // invoice_carrier_okpay Y; switching off sends N.
                if (compoundButton.isChecked()) {
                    patchInvoiceCarrier(SettingsActivity.this, invoiceCarrier, "Y");
                } else {
                    patchInvoiceCarrier(SettingsActivity.this, invoiceCarrier, "N");
                }
            }
        });

        fingerLayout = findViewById(R.id.ll_getFinger);
        fingerSwitch = findViewById(R.id.sw_finger);

        //問題與回饋
        questionLayout = findViewById(R.id.ll_question);
        // Reads questionUrl at tap time, so it uses whatever the auth reply has stored by then.
        questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 開啟問題與回饋
                Intent intent = new Intent(SettingsActivity.this, QuestionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("questionurl", questionUrl);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //服務條款頁
        serviceTermsLayout = findViewById(R.id.ll_serviceTerms);
        serviceTermsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ServiceTermsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("serviceTermsurl", serviceTermsUrl);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //變更密碼
        changePswLayout = findViewById(R.id.ll_changePsw);
        changePswLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳至變更密碼頁
                Intent intent = new Intent(SettingsActivity.this, SetPasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("changePsw", "changePsw");
                intent.putExtras(bundle);
                // Request code 1 is not handled in onActivityResult, which reacts only to code 0,
                // so the password page's result is ignored here.
                startActivityForResult(intent, 1);

            }
        });

        //設定付款條碼捷徑
        setShortcutText = findViewById(R.id.tv_setShortcut);
        setShortcutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches need at least one card, known from the card-list reply through
                // hasCards.
                if (hasCards) {
                    // Pinned shortcuts need API 26 (O). Older systems fall back to the launcher
                    // install broadcast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        addPinnedShortcut(SettingsActivity.this, SettingsActivity.this);
                    } else {
                        addLegacyShortcut(SettingsActivity.this,SettingsActivity.this);
                    }
                } else {
                    // Not cancelable: confirming opens AddCreditCardActivity and closes this
                    // screen, so the user comes back here through a new launch.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage("請先新增信用卡");
                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(SettingsActivity.this, AddCreditCardActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.show();
                }
            }
        });

        //確認指紋識別是否有開啟
        KeyguardManager keyguardManager =
                (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // FingerprintManagerCompat works on every API level and reports no hardware where
        // fingerprints are unsupported, so the row is hidden there.
        biometricHelper = FingerprintManagerCompat.from(this);
        if (!biometricHelper.isHardwareDetected() || !biometricHelper.hasEnrolledFingerprints() || !keyguardManager.isKeyguardSecure()) {
            fingerLayout.setVisibility(View.GONE);
        }

        // The account comes from shared preferences and is also written to the static field that
        // the later request builders read.
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(SettingsActivity.this, "okpayaccount");
        String deviceFcm = OkpayUtils.getSharedPreference(SettingsActivity.this, "okpayfcm_token");
        JSONObject data = new JSONObject();
        // With an empty account nothing is put, so the JSON text "{}" is still encoded and sent.
        if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
            try {
                data.putOpt("code", OkpayUtils.mCode);
                data.putOpt("type", "query");
                data.putOpt("account", OkpayUtils.mAccount);
                data.putOpt("fcm_token", deviceFcm);
            } catch (JSONException
                    e) {
                e.printStackTrace();
            }
        }
        // The JSON text is passed through OkpayUtils.encodeParameters before it becomes the
        // request body. Every request in this class builds its body this way, and replies are read
        // back through decodeApiresult.
        String encodedparam = OkpayUtils.encodeParameters(data.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encodedparam);

        UsersApi postGetOkpayAuth = APIClient.getInstance().create(UsersApi.class);
        // First step of the startup chain. The profile and card-list requests are issued only from
        // inside this success branch, after member_id and connect_token are known.
        postGetOkpayAuth.postokpayauth(OkpayUtils.getAuthHeader(), body).enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> b_,
                                   Response<BasicModel> e0_) {
                // A non-200 reply is handled at the else below: it dismisses the dialog and shows
                // an error toast.
                if (e0_.code() == 200) {
                    BasicModel model = e0_.body();
                    if (model != null && model.items != null) {
                        if (!TextUtils.isEmpty(model.items.toString())) {

                            // model.items holds encoded text that decodeApiresult turns into the
                            // JSON reply.
                            String decryptJson = OkpayUtils.decodeApiresult(model.items.toString());
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(decryptJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // If the reply cannot be parsed, the dialog is closed and the
                                // screen stays as it is without any follow-up requests.
                                dismissProgressDialog();
                                return;
                            }


                            // Status 0000 is the success code for this call; any other value goes
                            // to the switch at the else branch.
                            if (jsonObject.optString("status_code").equals("0000")) {
                                // When biometrics are set, the switch is not turned on here; the
                                // flag only makes the first later change of fingerSwitch act on
                                // the server.
                                if (jsonObject.optString("is_set_biometric").equals("Y")) {
                                    biometricPending = true;
                                } else {
                                    // Only fires the fingerprint listener if the switch is checked
                                    // and the listener from onResume is already attached.
                                    fingerSwitch.setChecked(false);
                                }
                                // Both values are needed by the follow-up requests: member_id by
                                // the profile and card-list queries, and connect_token by the card
                                // list and postPasswordVerify.
                                OkpayUtils.mConnect_token = jsonObject.optString("connect_token");
                                OkpayUtils.mMemberID = jsonObject.optString("member_id");
                                questionUrl = jsonObject.optString("question_url") ;
                                serviceTermsUrl = jsonObject.optString("service_content_url");

                                //寫入connect_token，member_id,
                                if (SettingsActivity.this != null) {
                                    // Persisted so later launches can read them from shared
                                    // preferences, not only from the static fields.
                                    OkpayUtils.setSharedPreference(SettingsActivity.this, "connect_token", OkpayUtils.mConnect_token);
                                    OkpayUtils.setSharedPreference(SettingsActivity.this, "member_id", OkpayUtils.mMemberID);
                                }

                                // Reread from preferences because the static field may have
                                // changed while the request was in flight.
                                OkpayUtils.mAccount = OkpayUtils.getSharedPreference(SettingsActivity.this, "okpayaccount");
                                JSONObject data = new JSONObject();
                                if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
                                    try {
                                        data.putOpt("code", OkpayUtils.mCode);
                                        data.putOpt("member_id", OkpayUtils.mMemberID);
                                    } catch (JSONException
                                            e) {
                                        e.printStackTrace();
                                    }
                                }
                                // This request passes the encoded parameters straight to
                                // getprofile2 rather than as a JSON body, unlike the other calls.
                                String encodedparam = OkpayUtils.encodeParameters(data.toString());
                                UsersApi getProfile = APIClient.getInstance().create(UsersApi.class);
                                // Runs in parallel with the card-list request below, so their
                                // replies may arrive in either order. Its success path does not
                                // dismiss the progress dialog; the card-list reply does that.
                                getProfile.getprofile2(OkpayUtils.getAuthHeader(),encodedparam).enqueue(new Callback<BasicModel>() {
                                    @Override
                                    public void onResponse(Call<BasicModel> b_,
                                                           Response<BasicModel> e0_) {
                                        // Only a 200 reply updates the invoice row; other codes
                                        // show a toast and leave the row as laid out.
                                        if (e0_.code() == 200) {
                                            BasicModel model = e0_.body();
                                            if (model != null && model.items != null) {
                                                if (!TextUtils.isEmpty(model.items.toString())) {
                                                    String decryptJson = OkpayUtils.decodeApiresult(model.items.toString());
                                                    JSONObject jsonObject = null;
                                                    try {
                                                        jsonObject = new JSONObject(decryptJson);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // jsonObject is null here only when parsing failed,
                                                    // and then the invoice row is left untouched.
                                                    if (jsonObject == null || jsonObject.equals("")) {
                                                        return;
                                                    }
                                                    // optString returns "" for a missing key, so a
                                                    // missing or empty invoice_carrier hides the whole
                                                    // invoice row.
                                                    if (jsonObject.optString("invoice_carrier") == null || !(jsonObject.optString("invoice_carrier").length() > 0)) {
                                                        carryInvLayout.setVisibility(View.GONE);
                                                    } else {
                                                        invoiceCarrier = jsonObject.optString("invoice_carrier");
                                                        // Raised before and lowered after both setChecked
                                                        // calls so the invoiceSwitch listener returns early
                                                        // for them.
                                                        invoiceSyncing = true;
                                                        // Only the exact value Y checks the switch; any
                                                        // other value, or a missing field, leaves it off.
                                                        if (jsonObject.optString("invoice_carrier_okpay").equals("Y")) {
                                                            invoiceSwitch.setChecked(true);
                                                        } else {
                                                            invoiceSwitch.setChecked(false);
                                                        }
                                                        invoiceSyncing = false;
                                                    }
                                                }
                                            }
                                        } else {
                                            OkpayUtils.showApiResponseErrorToast(SettingsActivity.this, e0_);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<BasicModel> b_, Throwable e) {
                                        // On failure, Isnetwork picks the message: a "busy" dialog
                                        // when a network is present, a "no connection" dialog when
                                        // not. Both close the screen once confirmed.
                                        dismissProgressDialog();
                                        if (!isFinishing()) {
                                            if (NetworkInfoTool.Isnetwork(SettingsActivity.this)) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                                                builder.setCancelable(false);
                                                builder.setMessage("系統忙碌中，請稍後再試。");
                                                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        finish();

                                                    }
                                                });
                                                builder.show();
                                            }else{

                                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                                                builder.setCancelable(false);
                                                builder.setMessage("目前無網路連線，請檢查網路連線狀態");
                                                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        finish();

                                                    }
                                                });
                                                builder.show();
                                            }
                                        }
                                    }
                                });

                                //確認是否設定扣款卡號
                                OkpayUtils.mAccount = OkpayUtils.getSharedPreference(SettingsActivity.this, "okpayaccount");
                                // Read again because the auth reply has just refreshed
                                // connect_token and member_id, and this request must carry them.
                                String deviceFcm = OkpayUtils.getSharedPreference(SettingsActivity.this, "okpayfcm_token");
                                JSONObject data2 = new JSONObject();
                                if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
                                    try {
                                        // This service takes capitalized key names (Code, Account,
                                        // MemberID and so on), unlike the lowercase keys of the
                                        // other requests.
                                        data2.putOpt("Code", OkpayUtils.mCode);
                                        data2.putOpt("Account", OkpayUtils.mAccount);
                                        data2.putOpt("MemberID", OkpayUtils.mMemberID);
                                        data2.putOpt("Type", "query");
                                        data2.putOpt("Fcm_Token", deviceFcm);
                                        data2.putOpt("Connect_Token", OkpayUtils.mConnect_token);
                                    } catch (JSONException
                                            e) {
                                        e.printStackTrace();
                                    }
                                }

                                String encodedparam2 = OkpayUtils.encodeParameters(data2.toString());

                                RequestBody bodyGetCard = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encodedparam2);

                                // Goes through APIClient.getInstanceWS() and sends no auth header,
                                // unlike the other calls in this class.
                                UsersApi postGetCardApi = APIClient.getInstanceWS().create(UsersApi.class);
                                postGetCardApi.postGetCardList(bodyGetCard).enqueue(new Callback<BasicModel>() {
                                    @Override
                                    public void onResponse(Call<BasicModel> b_,
                                                           Response<BasicModel> e0_) {
                                        // Closes the startup progress dialog opened in onCreate,
                                        // whatever this reply contains.
                                        dismissProgressDialog();
                                        if (e0_.code() == 200) {
                                            BasicModel model = e0_.body();
                                            if (model != null && model.items != null) {
                                                if (!TextUtils.isEmpty(model.items.toString())) {

                                                    String decryptJson = OkpayUtils.decodeApiresult(model.items.toString());
                                                    JSONObject jsonObject = null;
                                                    try {
                                                        jsonObject = new JSONObject(decryptJson);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        return;
                                                    }

                                                    // This service signals success with ResultCode 1000,
                                                    // not 0000, and reports through ResultCode and
                                                    // ResultMessage.
                                                    if (jsonObject.optString("ResultCode").equals("1000")) {
                                                        // optString never returns null, so only the text
                                                        // decides. For example, ResultData "[]" means no
                                                        // cards, any non-empty array means cards, and a
                                                        // missing field ("") also counts as having cards.
                                                        if (jsonObject.optString("ResultData") == null || jsonObject.optString("ResultData").equals("[]")){
                                                            hasCards = false;
                                                        }else{
                                                            hasCards = true;
                                                        }

                                                    } else {
                                                        dismissProgressDialog();

                                                        // The same five codes as in the auth reply send the
                                                        // user to InputPasswordWarnActivity; any other code
                                                        // shows its message and closes the screen.
                                                        switch (jsonObject.optString("ResultCode")) {
                                                            case "1140":
                                                            case "1500":
                                                            case "1502":
                                                            case "2300":
                                                            case "1503":
                                                                //返回密碼
                                                                Intent intent = new Intent(SettingsActivity.this, InputPasswordWarnActivity.class);
                                                                Bundle bundle = new Bundle();
                                                                // The extra key stays status_messae, which here
                                                                // carries ResultMessage from this reply.
                                                                bundle.putString("status_messae", jsonObject.optString("ResultMessage"));
                                                                bundle.putString("status_code", jsonObject.optString("ResultCode"));
                                                                intent.putExtras(bundle);
                                                                startActivity(intent);
                                                                finish();
                                                                break;

                                                            default:
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                                                                builder.setCancelable(false);
                                                                builder.setMessage(jsonObject.optString("ResultMessage"));
                                                                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                                        finish();

                                                                    }
                                                                });
                                                                builder.show();
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Non-200 only shows a toast, so hasCards keeps its
                                            // last value.
                                            OkpayUtils.showApiResponseErrorToast(SettingsActivity.this, e0_);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<BasicModel> b_, Throwable e) {
                                        // Same two failure dialogs as the other requests; the
                                        // isFinishing check keeps dialogs off a closing activity.
                                        dismissProgressDialog();
                                        if (!isFinishing()) {
                                            if (NetworkInfoTool.Isnetwork(SettingsActivity.this)) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                                                builder.setCancelable(false);
                                                builder.setMessage("系統忙碌中，請稍後再試。");
                                                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        finish();

                                                    }
                                                });
                                                builder.show();
                                            }
                                            else
                                            {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                                                builder.setCancelable(false);
                                                builder.setMessage("目前無網路連線，請檢查網路連線狀態");
                                                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        finish();

                                                    }
                                                });
                                                builder.show();
                                            }
                                        }
                                    }
                                });

                            } else {
                                // Non-0000 auth status: no follow-up requests run, so tokens, URLs
                                // and hasCards keep their earlier values.
                                dismissProgressDialog();
                                // Codes 1140, 1500, 1502, 2300 and 1503 all go to
                                // InputPasswordWarnActivity with the code and message; this screen
                                // then finishes.
                                switch (jsonObject.optString("status_code")) {
                                    case "1140":
                                    case "1500":
                                    case "1502":
                                    case "2300":
                                    case "1503":
                                        //返回密碼
                                        Intent intent = new Intent(SettingsActivity.this, InputPasswordWarnActivity.class);
                                        Bundle bundle = new Bundle();
                                        // The auth reply's message field is read under the name
                                        // status_messae and passed on under the same key.
                                        bundle.putString("status_messae", jsonObject.optString("status_messae"));
                                        bundle.putString("status_code", jsonObject.optString("status_code"));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                        break;

                                    default:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                                        builder.setCancelable(false);
                                        builder.setMessage(jsonObject.optString("status_messae"));
                                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();

                                            }
                                        });
                                        // Only this default branch checks isFinishing before
                                        // showing its dialog.
                                        if (!isFinishing()) {
                                            builder.show();
                                        }
                                        break;
                                }
                            }
                        }
                    }
                } else {
                    // Dismissed here because no follow-up request will run to close it.
                    dismissProgressDialog();
                    OkpayUtils.showApiResponseErrorToast(SettingsActivity.this, e0_);
                }
            }

            @Override
            public void onFailure(Call<BasicModel> b_, Throwable e) {
                dismissProgressDialog();
                if (!isFinishing()) {
                    // Isnetwork decides which of two dialogs appears; both close the screen when
                    // confirmed.
                    if (NetworkInfoTool.Isnetwork(SettingsActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("系統忙碌中，請稍後再試。");
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();

                            }
                        });
                        builder.show();
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("目前無網路連線，請檢查網路連線狀態");
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();

                            }
                        });
                        builder.show();
                    }
                }
            }


        });

        // The null check lets layouts without this button skip the back wiring.
        backButton5 = findViewById(R.id.ibtn_back);
        if (null != backButton5) {
            backButton5.setOnClickListener(this);
        }
    }

    //來回傳遞密碼頁
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 0) {
            // Request code 0 comes only from the fingerprint listener, which starts
            // SetPasswordActivity when the switch is turned on.
            switch (resultCode) {
                // On RESULT_OK the new biometric setting is registered with type biometric_create
                // and an empty data1.
                case RESULT_OK:
                    //開啟
                    postPasswordVerify(SettingsActivity.this, "", "biometric_create");
                    break;

                // Unchecking the switch here fires the fingerprint listener; since
                // biometricPending is true by then, that listener sends biometric_cancel through
                // postPasswordVerify.
                case RESULT_CANCELED:
                    //關閉
                    fingerSwitch.setChecked(false);
                    break;
            }

        }


    }

    /**
     * Receives clicks for views that were given this activity as their listener; only backButton5
     * is acted on.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(backButton5)) {
            onBackPressed();
        }
    }

    /**
     * Sends an account-level request to postokpaypwd whose action is chosen by Type
     * (biometric_create or biometric_cancel here), with Cofficient_name sent as data1. A 0000
     * reply only closes the dialog; other codes are routed like the startup replies.
     */
    public final void postPasswordVerify(Context mContext, String Cofficient_name, String Type) {
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(mContext, "okpayaccount");
        String deviceFcm = OkpayUtils.getSharedPreference(mContext, "okpayfcm_token");
        JSONObject data = new JSONObject();
        // An empty account leaves the body as "{}", so type, tokens and data1 are not sent.
        if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
            try {
                data.putOpt("type", Type);
                data.putOpt("account", OkpayUtils.mAccount);
                data.putOpt("fcm_token", deviceFcm);
                // Relies on mConnect_token having been set by the auth reply; before that it holds
                // whatever value the static field had.
                data.putOpt("connect_token", OkpayUtils.mConnect_token);
                data.putOpt("data1", Cofficient_name);
            } catch (JSONException
                    e) {
                e.printStackTrace();
            }
        }
        String encodedparam = OkpayUtils.encodeParameters(data.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encodedparam);

        UsersApi postOkpayPwdApi = APIClient.getInstance().create(UsersApi.class);
        postOkpayPwdApi.postokpaypwd(OkpayUtils.getAuthHeader(), body).enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> b_,
                                   Response<BasicModel> e0_) {
                // Dismissed first so that every reply path, including parse failure, clears the
                // dialog the fingerprint listener showed.
                dismissProgressDialog();
                if (e0_.code() == 200) {
                    BasicModel model = e0_.body();
                    if (model != null && model.items != null) {
                        if (!TextUtils.isEmpty(model.items.toString())) {

                            String decryptJson = OkpayUtils.decodeApiresult(model.items.toString());
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(decryptJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }

                            // Success needs no UI change, because the switch already shows the
                            // state the user chose.
                            if (!jsonObject.optString("status_code").equals("0000")) {
                                switch (jsonObject.optString("status_code")) {
                                    case "1140":
                                    case "1500":
                                    case "1502":
                                    case "2300":
                                    case "1503":
                                        //返回密碼
                                        Intent intent = new Intent(SettingsActivity.this, InputPasswordWarnActivity.class);
                                        Bundle bundle = new Bundle();
                                        // This service names its field status_message, while the
                                        // extra key stays status_messae as in the other branches.
                                        bundle.putString("status_messae", jsonObject.optString("status_message"));
                                        bundle.putString("status_code", jsonObject.optString("status_code"));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                        break;

                                    default:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                                        builder.setCancelable(false);
                                        builder.setMessage(jsonObject.optString("status_message"));
                                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();

                                            }
                                        });
                                        builder.show();
                                        break;
                                }
                            }
                        }
                    }
                } else {
                    OkpayUtils.getApiResponseErrorMsg(e0_);
                }
            }

            @Override
            public void onFailure(Call<BasicModel> b_, Throwable e) {
                // Unlike the other failure handlers, this one shows the busy dialog without
                // checking the network state first.
                dismissProgressDialog();
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage("系統忙碌中，請稍後再試。");
                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();

                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * PATCHes the invoice carrier preference. invoice_carrier_okpay is Y or N, taken from the
     * invoiceSwitch listener. Only a non-200 reply is reported, and the switch is not reverted on
     * failure.
     */
    public final void patchInvoiceCarrier(Context mContext, String invoice_carrier, String invoice_carrier_okpay) {

        // Refreshes the static account from preferences; an empty value leaves the body as "{}".
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(mContext, "okpayaccount");

        JSONObject data = new JSONObject();
        if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
            try {
                data.putOpt("code", OkpayUtils.mCode);
                data.putOpt("account", OkpayUtils.mAccount);
                data.putOpt("invoice_carrier", invoice_carrier);
                data.putOpt("invoice_carrier_okpay", invoice_carrier_okpay);
            } catch (JSONException
                    e) {
                e.printStackTrace();
            }
        }
        String encodedparam = OkpayUtils.encodeParameters(data.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encodedparam);

        UsersApi postSetCarrierStatusApi = APIClient.getInstance().create(UsersApi.class);
        postSetCarrierStatusApi.patchSetAddition(OkpayUtils.getAuthHeader(), body).enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> b_,
                                   Response<BasicModel> e0_) {
                // Closes the dialog shown by the invoiceSwitch listener before looking at the
                // status.
                dismissProgressDialog();
                // A 200 reply is taken as success whatever its body holds; the body is not
                // decoded.
                if (e0_.code() != 200) {
                    OkpayUtils.showApiResponseErrorToast(SettingsActivity.this, e0_);
                }
            }

            @Override
            public void onFailure(Call<BasicModel> b_, Throwable e) {
                // Both failure dialogs close the screen, so the user reopens settings to see the
                // server's real state.
                dismissProgressDialog();
                //網路狀態檢查
                if (!isFinishing()) {
                    if (NetworkInfoTool.Isnetwork(SettingsActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("系統忙碌中，請稍後再試。");
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();

                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("目前無網路連線，請檢查網路連線狀態");
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();

                            }
                        });
                        builder.show();
                    }
                }
            }
        });
    }

    /**
     * Static, so it reaches the activity's fields through settingsActivity and the system service
     * through mContext; the call site passes the same activity for both. It shows a toast instead
     * of pinning when any shortcut of this app is already pinned.
     */
    public static void addPinnedShortcut(SettingsActivity settingsActivity, Context mContext) {
        // Fixed id, so pinning again would target the same shortcut; the size check below stops a
        // second request first.
        final String mgtShortcutId = "id";
        final String mgtShortcutLabel = mContext.getResources().getString(R.string.okpay_name);

        ShortcutManager mShortcutManager = null;
        // ShortcutManager exists from API 25, so the lookup is skipped below that and the manager
        // stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            mShortcutManager = mContext.getSystemService(ShortcutManager.class);
        }

        // Pin requests need API 26; with a null manager nothing happens and no message is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mShortcutManager != null) {
            // Depends on the default launcher. When it cannot pin, a toast says so and no shortcut
            // is made.
            if (mShortcutManager.isRequestPinShortcutSupported()) {
                //沒有建立捷徑
                if (mShortcutManager.getPinnedShortcuts()
                        .size() == 0) {
                    // getPinnedShortcuts lists only this app's pinned shortcuts, so a shortcut of
                    // any id blocks a new request.
                    final Intent intent = new Intent(mContext, OKpayBarcodeActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    // For example, this intent opens OKpayBarcodeActivity with extra "page" = 159
                    // and action VIEW, which a pinned shortcut intent must carry.
                    intent.putExtra(settingsActivity.extraKey, settingsActivity.extraValue);

                    // Short label from R.string.okpay_name and the launcher icon; the same label
                    // and icon are used by the legacy path.
                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(mContext, mgtShortcutId).setShortLabel(mgtShortcutLabel)
                                    .setIcon(Icon.createWithResource(mContext, R.mipmap.okpay_launcher))
                                    .setIntent(intent)
                                    .build();

                    // Broadcast sent to ShortcutReceiver once the shortcut is pinned
                    Intent pinnedShortcutCallbackIntent =
                            new Intent(mContext, ShortcutReceiver.class);

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
                    // pin request.
                    PendingIntent successCallback = PendingIntent.getBroadcast(mContext, 0,
                            pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // The launcher asks the user to confirm. The callback fires only if the
                    // shortcut is really pinned, so declining sends nothing.
                    mShortcutManager.requestPinShortcut(pinShortcutInfo,
                            successCallback.getIntentSender());
                } else {
                    // Reached when any pinned shortcut of this app already exists.
                    Toast.makeText(settingsActivity, "付款條碼捷徑已存在", Toast.LENGTH_SHORT).show();
                }


            } else {
                // Pinned shortcuts aren't supported by the default launcher.
                Toast.makeText(mContext, "Pinned shortcuts are not supported!",
                        Toast.LENGTH_SHORT).show();
            }

        }

    }

    //建立捷徑提醒
    public static void addLegacyShortcut(SettingsActivity settingsActivity, Context mContext) {

        // Builds the pre-Oreo launcher install broadcast. The launcher shows no feedback here, and
        // the broadcast is sent again on every tap because there is no existence check.
        String name = mContext.getResources().getString(R.string.okpay_name);
        // This is the launcher's own install-shortcut action string, not an Intent constant;
        // launchers that do not handle it ignore the broadcast.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // Asks the launcher not to add a second icon with the same name and intent.
        shortcutIntent.putExtra("duplicate", false);
        Intent intent = new Intent(settingsActivity, OKpayBarcodeActivity.class);

        intent.putExtra(settingsActivity.extraKey, settingsActivity.extraValue);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        Intent.ShortcutIconResource iconResource = null;

        // The icon is passed as a resource reference, so the launcher loads it from this app's
        // package.
        iconResource = Intent.ShortcutIconResource.fromContext(mContext,
                R.mipmap.okpay_launcher);

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        // Sent without a permission or target, so any receiver for this action may handle it.
        mContext.sendBroadcast(shortcutIntent);


    }

    /**
     * Target of the pin-success PendingIntent in addPinnedShortcut; its onReceive is empty, so the
     * callback has no effect.
     */
    public static class ShortcutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }


    /**
     * Attaches a new fingerprint listener on every resume, replacing the old one, so
     * biometricPending is the only state carried across.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Attached here rather than in onCreate, so a setChecked from the auth reply that lands
        // before the first onResume sends no request.
        fingerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // postPasswordVerify's callbacks dismiss this dialog on the cancel path; the
                // enable path waits on SetPasswordActivity, and a change made while
                // biometricPending is false runs neither.
                showProgressDialog();
                // While biometricPending is false the change is only recorded: the first toggle
                // after a reply without biometrics sends nothing.
                if (biometricPending) {
                    if (compoundButton.isChecked()) {
                        // Request code 0 so that onActivityResult registers the biometric on
                        // RESULT_OK or unchecks the switch on RESULT_CANCELED.
                        Intent intent = new Intent(SettingsActivity.this, SetPasswordActivity.class);
                        startActivityForResult(intent, 0);
                    } else {
                        // Turning the switch off sends biometric_cancel with an empty data1 at
                        // once, without a password page.
                        postPasswordVerify(SettingsActivity.this, "", "biometric_cancel");

                    }
                }
                // Set after every change, so from the second toggle on, each change reaches the
                // server.
                biometricPending = true;
            }
        });


    }
}
