/*
 * Runs the payment-password screen. It first asks the server through checkAccountStatus whether
 * the account already has a password, then either collects a new password twice and submits it as
 * a create or change, or checks a typed password or a fingerprint against the server. Digits go
 * from OKpayKeyboard into PasswordEditTextpay, whose finished-input listener hashes them with
 * hashSha512 and picks the next step from the shared fields mode, isSetPassword, firstPassword and
 * secondPassword. submitPassword sends the result, and its callback advances mode, resets the
 * input or finishes with a result. checkAccountStatus has to succeed first, because it stores the
 * connect token that submitPassword sends, and the forgot-password link re-enters through
 * onActivityResult in "fogetPWD" mode.
 */
package com.lanvizo.okpay;

import android.graphics.Color;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;


import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.solrito.InputPasswordWarnActivity;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.lanvizo.okpay.widget.OKpayKeyboard;
import com.lanvizo.okpay.widget.PasswordEditTextpay;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import androidx.appcompat.app.AlertDialog;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.lanvizo.solrito.MainActivity;

public class SetPasswordActivity extends TitleBarActivity{

    /**
     * Holds the hex SHA-512 of the first entry in the two-entry confirm flow; "" means no first
     * entry is pending. Both this field and secondPassword go back to "" after every comparison
     * and on server status "2001" or "1001".
     */
    private String firstPassword="";
    private String secondPassword="";
    private PasswordEditTextpay passwordEditText;
    private TextView noteView;
    private ImageButton backButton4;
    private TextView forgetPasswordView;
    private ImageButton fingerButton;
    private OKpayKeyboard keyboard;
    public TextView titleView;
    /**
     * Holds the fingerprint prompt on screen. Both places that start authentication store their
     * prompt here, and AuthCallback and startCountdown cancel it or rewrite its message through
     * this field.
     */
    private AlertDialog dialog;
    private FingerprintManagerCompat fingerprintHelper;
    /**
     * Handle for the running fingerprint authentication. The prompt's cancel button cancels it and
     * sets it to null, and handler restarts authentication with whatever value is current.
     */
    private CancellationSignal cancellationSignal;

    private final int flags = 0;
    /**
     * Twelve keys laid out as a phone keypad. Index 9 and index 11 carry empty labels; the key
     * listener ignores index 9, treats index 11 as delete, and index 10 enters "0".
     */
    private final String[] keyboardKeys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", ""};

    /**
     * Starts as "N", so until checkAccountStatus stores the server's value, finished input goes
     * through the two-entry confirm path rather than the plain check.
     */
    private String isSetPassword="N";
    /**
     * Drives the flow. It is "nochangePsw" by default or the launch extra, becomes
     * "changePswverOK" once the old password is accepted in "changePsw" mode, and becomes
     * "fogetPWD" when SecurityCodeActivity returns RESULT_OK.
     */
    private String mode="nochangePsw";

    /**
     * Keeps the single pending prompt-restore timer, so that startCountdown can cancel it before
     * starting another.
     */
    private CountDownTimer countDownTimer;

    /**
     * Wires every view listener, then reads mode from the launching intent and calls
     * checkAccountStatus. Titles, notes and button visibility are set in that call's response
     * callback, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_password);
        super.onCreate(savedInstanceState);
        passwordEditText = (PasswordEditTextpay) findViewById(R.id.PasswordEditText);
        keyboard = (OKpayKeyboard) findViewById(R.id.KeyboardView);
        fingerButton =(ImageButton) findViewById(R.id.iv_finger);
        fingerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes a new CancellationSignal for each attempt, since the cancel button nulls
                // the field. authenticate runs with no crypto object and flags 0, and its
                // callbacks are tied to handler.
                cancellationSignal = new CancellationSignal();
                fingerprintHelper.authenticate(null, 0, cancellationSignal,
                        new AuthCallback(), handler);
                AlertDialog.Builder builder = new AlertDialog.Builder(SetPasswordActivity.this);
                builder.setCancelable(false);
                builder.setMessage("按壓您的指紋\n用於OKPAY認證付款密碼");
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton){
                                dialog.cancel();
                                cancellationSignal.cancel();
                                cancellationSignal = null;
                            }
                        }
                );
                // Stored in dialog so that AuthCallback can close the prompt or change its message
                // later.
                dialog = builder.show();
            }

        });

        noteView = (TextView) findViewById(R.id.tv_password_note);
        titleView=(TextView) findViewById(R.id.psw_title);
        backButton4 = (ImageButton) findViewById(R.id.psw_ibtn_back);
        backButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In forgot-password mode, back returns to MainActivity with
                // FLAG_ACTIVITY_CLEAR_TOP and closes this screen; in every other mode it is a
                // normal back press.
                if(getMode(SetPasswordActivity.this).equals("fogetPWD")){
                    Intent intent = new Intent(SetPasswordActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SetPasswordActivity.this.startActivity(intent);
                    SetPasswordActivity.this.finish();
                }else{
                    SetPasswordActivity.this.onBackPressed();
                }
            }
        });

        forgetPasswordView =(TextView) findViewById(R.id.tv_forgetpassword);
        forgetPasswordView.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG );
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SetPasswordActivity activity=SetPasswordActivity.this;
                // The account is reread from shared preferences. If it is empty, no fields are
                // added, and the request still goes out as an empty JSON object.
                OkpayUtils.mAccount = OkpayUtils.getSharedPreference(activity, "okpayaccount");
                JSONObject mRequest = new JSONObject();
                if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
                    try {
                        mRequest.putOpt("code", OkpayUtils.mCode);
                        mRequest.putOpt("account", OkpayUtils.mAccount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Unlike the two POST requests below, the encoded parameter goes straight to
                // getForget and is not wrapped in a JSON RequestBody.
                String mParam = OkpayUtils.encodeParameters(mRequest.toString());
                UsersApi api = APIClient.getInstance().create(UsersApi.class);
                Call<BasicModel> apiCall = api.getForget(OkpayUtils.getAuthHeader(), mParam);
                apiCall.enqueue(new Callback<BasicModel>() {
                    @Override
                    public void onFailure(Call<BasicModel> call, Throwable throwable) {
                        // A dialog appears only while the activity is not finishing, and
                        // confirming it finishes the screen. NetworkInfoTool.Isnetwork decides
                        // between the busy-server message and the no-connection message.
                        if (!activity.isFinishing()) {
                            if(NetworkInfoTool.Isnetwork(activity)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setCancelable(false);
                                builder.setMessage("系統忙碌中，請稍後再試。");
                                builder.setPositiveButton("確定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                activity.finish();
                                            }
                                        }
                                );
                                builder.show();
                            }else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setCancelable(false);
                                builder.setMessage("目前無網路連線，請檢查網路連線狀態");
                                builder.setPositiveButton("確定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                activity.finish();
                                            }
                                        }
                                );
                                builder.show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                        // Any HTTP 200 counts as success here, and the body is not read. The cells
                        // and buffer are cleared before SecurityCodeActivity opens, so no partial
                        // entry is left behind.
                        if (response.code() == 200) {
                            getPasswordEditText(activity).textView1.setText("");
                            getPasswordEditText(activity).textView2.setText("");
                            getPasswordEditText(activity).textView3.setText("");
                            getPasswordEditText(activity).textView4.setText("");
                            getPasswordEditText(activity).textView5.setText("");
                            getPasswordEditText(activity).textView6.setText("");
                            getPasswordEditText(activity).passwordBuffer.delete(0, 6);
                            Intent intent = new Intent(activity, SecurityCodeActivity.class);
                            // Request code 0 is the value onActivityResult matches to switch into
                            // "fogetPWD" mode.
                            activity.startActivityForResult(intent, 0);

                        } else {
                            OkpayUtils.showApiResponseErrorToast(activity, response);
                        }
                    }
                });
            }
        });

        keyboard.setKeyboardKeys(keyboardKeys);
        keyboard.setOnClickKeyboardListener(new OKpayKeyboard.OnClickKeyboardListener() {
            @Override
            public void onKeyClick(int keyIndex, String value) {
                // For example, keyIndex 3 adds "4" and keyIndex 10 adds "0". keyIndex 9 does
                // nothing, and keyIndex 11 removes the last digit.
                if (keyIndex < 11 && keyIndex != 9) {
                    // 非空字符串才输入
                    getPasswordEditText(SetPasswordActivity.this).addNumber(value);
                } else if (keyIndex == 11) {
                    getPasswordEditText(SetPasswordActivity.this).deleteNumber();
                }
            }
        });

        // Receives the raw digits once the widget reports complete input. They are hashed before
        // they are stored or sent, so firstPassword, secondPassword and every typed password that
        // is submitted are 128-character lowercase hex strings.
        passwordEditText.setOnInputFinishedListener(new PasswordEditTextpay.OnInputFinishedListener() {
            @Override
            public void onInputFinished(String input) {
                // Resets the note colour after an earlier red error.
                SetPasswordActivity.this.getNoteView(SetPasswordActivity.this).setTextColor(Color.BLACK);
                // The confirm flow runs when the server reported no password, after the old
                // password was verified in change mode, or after the security-code step of
                // forgot-password. Every other case is a single check sent as "author".
                if(SetPasswordActivity.this.getIsSetPassword(SetPasswordActivity.this).equals("N") || SetPasswordActivity.this.getMode(SetPasswordActivity.this).equals("changePswverOK")||SetPasswordActivity.this.getMode(SetPasswordActivity.this).equals("fogetPWD")){
                    // First entry: its hash is kept, the cells are cleared and the note asks for
                    // the same password again. The wording depends on whether this is a change or
                    // a first setup.
                    if(SetPasswordActivity.this.getFirstPassword(SetPasswordActivity.this).equals("") &&SetPasswordActivity.this.getSecondPassword(SetPasswordActivity.this).equals("")){
                        setFirstPassword(SetPasswordActivity.this,hashSha512(input));
                        getPasswordEditText(SetPasswordActivity.this).textView1.setText("");
                        getPasswordEditText(SetPasswordActivity.this).textView2.setText("");
                        getPasswordEditText(SetPasswordActivity.this).textView3.setText("");
                        getPasswordEditText(SetPasswordActivity.this).textView4.setText("");
                        getPasswordEditText(SetPasswordActivity.this).textView5.setText("");
                        getPasswordEditText(SetPasswordActivity.this).textView6.setText("");
                        if(getMode(SetPasswordActivity.this).equals("changePswverOK")){
                            SetPasswordActivity.this.getNoteView(SetPasswordActivity.this).setText("請再次輸入新付款密碼");
                        }else{
                            SetPasswordActivity.this.getNoteView(SetPasswordActivity.this).setText("請再次輸入您的密碼");
                        }

                        // Empties the widget's buffer along with the six cells above, so that the
                        // second entry starts from nothing.
                        getPasswordEditText(SetPasswordActivity.this).passwordBuffer.delete(0,6);
                    }else if(!SetPasswordActivity.this.getFirstPassword(SetPasswordActivity.this).equals("") &&SetPasswordActivity.this.getSecondPassword(SetPasswordActivity.this).equals("")) {
                        setSecondPassword(SetPasswordActivity.this,hashSha512(input));
                        // Both sides are hex digests, so string equality decides the match.
                        // Entering 123456 twice gives identical digests and a submit; 123456
                        // followed by 123457 gives different digests and the mismatch branch.
                        if (SetPasswordActivity.this.getFirstPassword(SetPasswordActivity.this).equals(SetPasswordActivity.this.getSecondPassword(SetPasswordActivity.this))) {
                            // A change-mode or forgot-password mode sends type "change"; an
                            // account without a password sends "create".
                            if(getMode(SetPasswordActivity.this).equals("changePswverOK")||getMode(SetPasswordActivity.this).equals("fogetPWD")) {
                                submitPassword(SetPasswordActivity.this,SetPasswordActivity.this.getFirstPassword(SetPasswordActivity.this),"change");
                            }else{
                                submitPassword(SetPasswordActivity.this, SetPasswordActivity.this.getFirstPassword(SetPasswordActivity.this), "create");
                            }
                            // The pending hashes are cleared before the response arrives, so the
                            // next finished input counts as a new first entry whatever the server
                            // answers.
                            setFirstPassword(SetPasswordActivity.this,"");
                            setSecondPassword(SetPasswordActivity.this,"");
                        }else{
                            // On a mismatch both hashes are dropped, so the user restarts from the
                            // first entry rather than retrying only the second.
                            setFirstPassword(SetPasswordActivity.this,"");
                            setSecondPassword(SetPasswordActivity.this,"");
                            getPasswordEditText(SetPasswordActivity.this).textView1.setText("");
                            getPasswordEditText(SetPasswordActivity.this).textView2.setText("");
                            getPasswordEditText(SetPasswordActivity.this).textView3.setText("");
                            getPasswordEditText(SetPasswordActivity.this).textView4.setText("");
                            getPasswordEditText(SetPasswordActivity.this).textView5.setText("");
                            getPasswordEditText(SetPasswordActivity.this).textView6.setText("");

                            // Red is used for every error note on this screen.
                            getNoteView(SetPasswordActivity.this).setTextColor(Color.RED);
                            getNoteView(SetPasswordActivity.this).setText("輸入的密碼與設定不符。請重新輸入");
                            getPasswordEditText(SetPasswordActivity.this).passwordBuffer.delete(0,6);
                        }
                    }
                }else {
                    // Single check: the hash goes to the server once. A "0000" answer either
                    // advances change mode or returns the hash to the caller.
                    submitPassword(SetPasswordActivity.this,hashSha512(input), "author");
                }
            }
        });

        // Assigned after the click listener is installed, which works because the listener only
        // runs on a later click.
        fingerprintHelper = FingerprintManagerCompat.from(this);

        // getString with a default yields "nochangePsw" when the extra is missing or null, so mode
        // is never null. A launch with "changePsw" starts the verify-old-then-set-new sequence.
        if (getIntent().getExtras() != null) {
            mode = getIntent().getExtras().getString("changePsw", "nochangePsw");
        }

        // Called after mode is read, because the response callback branches on mode to choose the
        // title and note.
        checkAccountStatus(SetPasswordActivity.this);
    }

    /**
     * The hardware back key always finishes this screen and consumes the event. In forgot-password
     * mode it first brings MainActivity forward with FLAG_ACTIVITY_CLEAR_TOP; other keys return
     * false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(mode.equals("fogetPWD")) {
                Intent intent = new Intent(SetPasswordActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SetPasswordActivity.this.startActivity(intent);
            }
            SetPasswordActivity.this.finish();
            return true;
        }
        return false;
    }

    /**
     * Sends a "query" request for the stored account to postokpayauth. On "0000" it saves the
     * connect token and member id in OkpayUtils and shared preferences, records is_set_passwd, and
     * sets up the screen for setting or entering a password, starting fingerprint authentication
     * when allowed.
     */
    private void checkAccountStatus(Context context) {
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(context, "okpayaccount");
        // The FCM token is read from shared preferences and sent as-is, possibly empty.
        String mFCM= OkpayUtils.getSharedPreference(context,"okpayfcm_token");

        JSONObject mRequest = new JSONObject();
        if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
            try {
                mRequest.putOpt("code", OkpayUtils.mCode);
                mRequest.putOpt("type", "query");
                mRequest.putOpt("account", OkpayUtils.mAccount);
                mRequest.putOpt("fcm_token",mFCM);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String mParam = OkpayUtils.encodeParameters(mRequest.toString());

        // The encoded parameter string is posted as a body with a JSON content type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mParam);

        UsersApi api = APIClient.getInstance().create(UsersApi.class);
        Call<BasicModel> apiCall = api.postokpayauth(OkpayUtils.getAuthHeader(), requestBody);
        apiCall.enqueue(new Callback<BasicModel>() {
            @Override
            public void onFailure(Call<BasicModel> call, Throwable throwable) {
                dismissProgressDialog();
                if (!isFinishing()) {
                    if(NetworkInfoTool.Isnetwork(SetPasswordActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SetPasswordActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("系統忙碌中，請稍後再試。");
                        builder.setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        SetPasswordActivity.this.finish();
                                    }
                                }
                        );
                        builder.show();
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SetPasswordActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("目前無網路連線，請檢查網路連線狀態");
                        builder.setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        SetPasswordActivity.this.finish();
                                    }
                                }
                        );
                        builder.show();
                    }
                }

            }

            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                // A usable response needs HTTP 200, a non-null body with non-null items, and a
                // non-empty items string. That string is decoded by OkpayUtils.decodeApiresult and
                // then parsed as JSON.
                if (response.code() == 200) {
                    BasicModel mResult = response.body();
                    if (mResult != null && mResult.items != null) {
                        if (!TextUtils.isEmpty(mResult.items.toString())) {
                            String mValue = OkpayUtils.decodeApiresult(mResult.items.toString());
                            JSONObject mRequest = null;
                            try {
                                mRequest = new JSONObject(mValue);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // If the decoded payload cannot be parsed, the method returns
                                // silently and the screen stays unchanged.
                                return;
                            }
                            if (mRequest.optString("status_code").equals("0000")){
                                // submitPassword later sends OkpayUtils.mConnect_token, so this
                                // assignment has to happen before any password is submitted.
                                OkpayUtils.mConnect_token = mRequest.optString("connect_token");
                                OkpayUtils.mMemberID = mRequest.optString("member_id");
                                if(context!=null) {
                                    OkpayUtils.setSharedPreference(context, "connect_token", OkpayUtils.mConnect_token);
                                    OkpayUtils.setSharedPreference(context, "member_id", OkpayUtils.mMemberID);
                                }
                                // optString gives "" when is_set_passwd is missing. That is not
                                // "N", so such an account is handled as one that already has a
                                // password.
                                setIsSetPassword(SetPasswordActivity.this,mRequest.optString("is_set_passwd"));
                                // Forgot-password mode shows the set-password layout even when the
                                // server reports an existing password. The finger button and
                                // forgot link are hidden there, because a new password is being
                                // chosen.
                                if (mRequest.optString("is_set_passwd").equals("N")||getMode(SetPasswordActivity.this).equals("fogetPWD")) {
                                    SetPasswordActivity.this.titleView.setText("設定密碼");
                                    SetPasswordActivity.this.getNoteView(SetPasswordActivity.this).setText("請設定付款密碼以使用此功能");
                                    getFingerButton(SetPasswordActivity.this).setVisibility(View.INVISIBLE);
                                    getForgetPasswordView(SetPasswordActivity.this).setVisibility(View.GONE);
                                } else {
                                    // Change mode first asks for the original password; otherwise
                                    // the plain entry title and note are shown.
                                    if(getMode(SetPasswordActivity.this).equals("changePsw")){
                                        SetPasswordActivity.this.titleView.setText("設定密碼");
                                        getNoteView(SetPasswordActivity.this).setText("請輸入原付款密碼");
                                    }else {
                                        SetPasswordActivity.this.titleView.setText("輸入密碼");
                                        SetPasswordActivity.this.getNoteView(SetPasswordActivity.this).setText("請輸入付款密碼");
                                    }
                                    getForgetPasswordView(SetPasswordActivity.this).setVisibility(View.VISIBLE);
                                    KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
                                    // The fingerprint path needs all four conditions: hardware
                                    // present, at least one enrolled fingerprint, a secure
                                    // keyguard, and is_set_biometric "Y" from the server. If any
                                    // one fails, only the keypad is offered.
                                    if(getFingerprintHelper(SetPasswordActivity.this).isHardwareDetected() && getFingerprintHelper(SetPasswordActivity.this).hasEnrolledFingerprints() &&keyguardManager.isKeyguardSecure()&&mRequest.optString("is_set_biometric").equals("Y")) {
                                        getFingerButton(SetPasswordActivity.this).setVisibility(View.VISIBLE);
                                        // Starts authentication right away, the same way the
                                        // finger button does, and stores the new signal and prompt
                                        // through the static setters.
                                        SetPasswordActivity.this.setCancellationSignal(SetPasswordActivity.this,new CancellationSignal());
                                        getFingerprintHelper(SetPasswordActivity.this).authenticate(null, 0, SetPasswordActivity.this.getCancellationSignal(SetPasswordActivity.this), new SetPasswordActivity.AuthCallback(), getHandler(SetPasswordActivity.this));
                                        AlertDialog.Builder builder = new AlertDialog.Builder(SetPasswordActivity.this);
                                        builder.setCancelable(false);
                                        builder.setMessage("按壓您的指紋\n用於OKPAY認證付款密碼");
                                        builder.setNegativeButton("取消",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.cancel();
                                                        SetPasswordActivity.this.getCancellationSignal(SetPasswordActivity.this).cancel();
                                                        SetPasswordActivity.this.setCancellationSignal(SetPasswordActivity.this,null);
                                                    }
                                                }
                                        );
                                        SetPasswordActivity.this.setDialog(SetPasswordActivity.this,builder.show());
                                    }
                                }
                            }else{
                                final String mErrorcode =mRequest.optString("status_code");
                                // The listed codes open InputPasswordWarnActivity with the
                                // server's message and code and leave this screen running. Any
                                // other code shows the server message, and confirming it finishes
                                // with RESULT_CANCELED.
                                switch (mErrorcode) {
                                    case "1500":
                                    case "1140":
                                    case "1502":
                                    case "1503":
                                    case "2300":
                                        Intent intent = new Intent(SetPasswordActivity.this, InputPasswordWarnActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("status_messae", mRequest.optString("status_messae"));
                                        bundle.putString("status_code", mRequest.optString("status_code"));
                                        intent.putExtras(bundle);
                                        SetPasswordActivity.this.startActivity(intent);
                                        break;
                                    default:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(SetPasswordActivity.this);
                                        builder.setCancelable(false);
                                        builder.setMessage(mRequest.optString("status_messae"));
                                        builder.setPositiveButton("確定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        setResult(RESULT_CANCELED);
                                                        SetPasswordActivity.this.finish();
                                                    }
                                                }
                                        );
                                        builder.show();

                                }
                            }
                        }
                    }
                } else {
                    // A non-200 status is passed to OkpayUtils.getApiResponseErrorMsg, and no
                    // dialog is shown from here.
                    OkpayUtils.getApiResponseErrorMsg(response);
                }
            }
        });
    }

    /**
     * Posts a password request to postokpaypwd. requestModel is "create", "change", "author" or
     * "biometric_author"; password is a hex digest, or "" for the fingerprint path. The request
     * reuses the connect token stored by checkAccountStatus, and the response callback drives the
     * next state.
     */
    public final void submitPassword(Context context, String password,String requestModel) {
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(context, "okpayaccount");
        String mFCM= OkpayUtils.getSharedPreference(context,"okpayfcm_token");

        JSONObject mRequest = new JSONObject();
        if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
            try {
                mRequest.putOpt("type", requestModel);
                mRequest.putOpt("account", OkpayUtils.mAccount);
                mRequest.putOpt("fcm_token",mFCM);
                mRequest.putOpt("connect_token",OkpayUtils.mConnect_token);
                // data1 carries the digest. For "biometric_author" it is the empty string passed
                // in by AuthCallback.
                mRequest.putOpt("data1",password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String mParam = OkpayUtils.encodeParameters(mRequest.toString());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mParam);

        UsersApi api = APIClient.getInstance().create(UsersApi.class);
        Call<BasicModel> apiCall = api.postokpaypwd(OkpayUtils.getAuthHeader(), requestBody);
        apiCall.enqueue(new Callback<BasicModel>() {
            @Override
            public void onFailure(Call<BasicModel> call, Throwable throwable) {
                dismissProgressDialog();
                if (!isFinishing()) {
                    if(NetworkInfoTool.Isnetwork(SetPasswordActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SetPasswordActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("系統忙碌中，請稍後再試。");
                        builder.setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        SetPasswordActivity.this.finish();
                                    }
                                }
                        );
                        builder.show();
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SetPasswordActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("目前無網路連線，請檢查網路連線狀態");
                        builder.setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        SetPasswordActivity.this.finish();
                                    }
                                }
                        );
                        builder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                if (response.code() == 200) {
                    BasicModel mResult = response.body();
                    if (mResult != null && mResult.items != null) {
                        if (!TextUtils.isEmpty(mResult.items.toString())) {
                            String mValue = OkpayUtils.decodeApiresult(mResult.items.toString());
                            JSONObject mRequest = null;
                            try {
                                mRequest = new JSONObject(mValue);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            // The success branches are tested in order, and the first match wins.
                            // In "changePsw" mode a correct old password leads to
                            // "changePswverOK"; after the new password is confirmed, the next
                            // "0000" reaches the second branch and ends with RESULT_OK.
                            if (mRequest.optString("status_code").equals("0000")) {
                                if (getMode(SetPasswordActivity.this).equals("changePsw")) {
                                    // Once mode is "changePswverOK", the next finished input goes
                                    // through the confirm flow and is sent as "change" instead of
                                    // "author".
                                    setMode(SetPasswordActivity.this,"changePswverOK");
                                    getPasswordEditText(SetPasswordActivity.this).textView1.setText("");
                                    getPasswordEditText(SetPasswordActivity.this).textView2.setText("");
                                    getPasswordEditText(SetPasswordActivity.this).textView3.setText("");
                                    getPasswordEditText(SetPasswordActivity.this).textView4.setText("");
                                    getPasswordEditText(SetPasswordActivity.this).textView5.setText("");
                                    getPasswordEditText(SetPasswordActivity.this).textView6.setText("");
                                    getNoteView(SetPasswordActivity.this).setTextColor(Color.BLACK);
                                    getNoteView(SetPasswordActivity.this).setText("請輸入新付款密碼");

                                    getPasswordEditText(SetPasswordActivity.this).passwordBuffer.delete(0, 6);
                                    // The fingerprint and forgot options are hidden while the new
                                    // password is being chosen.
                                    getFingerButton(SetPasswordActivity.this).setVisibility(View.INVISIBLE);
                                    getForgetPasswordView(SetPasswordActivity.this).setVisibility(View.GONE);
                                } else if (getMode(SetPasswordActivity.this).equals("changePswverOK") || getIsSetPassword(SetPasswordActivity.this).equals("N")) {
                                    AlertDialog.Builder mDialog = new AlertDialog.Builder(SetPasswordActivity.this);
                                    mDialog.setCancelable(false);
                                    mDialog.setMessage("付款密碼修改成功");
                                    mDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            setResult(RESULT_OK);
                                            SetPasswordActivity.this.finish();
                                        }
                                    });
                                    mDialog.show();
                                } else if (getMode(SetPasswordActivity.this).equals("fogetPWD")) {
                                    AlertDialog.Builder mDialog = new AlertDialog.Builder(SetPasswordActivity.this);
                                    mDialog.setCancelable(false);
                                    mDialog.setMessage("付款密碼修改成功");
                                    mDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            SetPasswordActivity.this.finish();
                                        }
                                    });
                                    mDialog.show();
                                }else {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Password", password);
                                    intent.putExtras(bundle);
                                    SetPasswordActivity.this.setResult(RESULT_OK, intent);
                                    SetPasswordActivity.this.finish();
                                }
                            } else if (mRequest.optString("status_code").equals("2001")) {
                                setFirstPassword(SetPasswordActivity.this,"");
                                setSecondPassword(SetPasswordActivity.this,"");
                                getPasswordEditText(SetPasswordActivity.this).textView1.setText("");
                                getPasswordEditText(SetPasswordActivity.this).textView2.setText("");
                                getPasswordEditText(SetPasswordActivity.this).textView3.setText("");
                                getPasswordEditText(SetPasswordActivity.this).textView4.setText("");
                                getPasswordEditText(SetPasswordActivity.this).textView5.setText("");
                                getPasswordEditText(SetPasswordActivity.this).textView6.setText("");
                                getNoteView(SetPasswordActivity.this).setTextColor(Color.RED);
                                getNoteView(SetPasswordActivity.this).setText("新增密碼錯誤。請重新輸入");
                                getPasswordEditText(SetPasswordActivity.this).passwordBuffer.delete(0, 6);

                            } else if (mRequest.optString("status_code").equals("1001")) {
                                setFirstPassword(SetPasswordActivity.this,"");
                                setSecondPassword(SetPasswordActivity.this,"");
                                getPasswordEditText(SetPasswordActivity.this).textView1.setText("");
                                getPasswordEditText(SetPasswordActivity.this).textView2.setText("");
                                getPasswordEditText(SetPasswordActivity.this).textView3.setText("");
                                getPasswordEditText(SetPasswordActivity.this).textView4.setText("");
                                getPasswordEditText(SetPasswordActivity.this).textView5.setText("");
                                getPasswordEditText(SetPasswordActivity.this).textView6.setText("");
                                getNoteView(SetPasswordActivity.this).setTextColor(Color.RED);
                                getNoteView(SetPasswordActivity.this).setText("無效的密碼，目前已錯誤" + mRequest.optString("current_error_times") + "次，請重新輸入\n連續輸入錯誤" + mRequest.optString("max_error_times") + "次將會鎖定OKPAY帳號");
                                getPasswordEditText(SetPasswordActivity.this).passwordBuffer.delete(0, 6);

                            } else {
                                // The same code list as in checkAccountStatus opens
                                // InputPasswordWarnActivity, but here this screen also finishes.
                                // Other codes show the server message and finish once confirmed.
                                final String mErrorcode = mRequest.optString("status_code");
                                switch (mErrorcode) {
                                    case "1500":
                                    case "1140":
                                    case "1502":
                                    case "1503":
                                    case "2300":
                                        Intent intent = new Intent(SetPasswordActivity.this, InputPasswordWarnActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("status_messae", mRequest.optString("status_message"));
                                        bundle.putString("status_code", mRequest.optString("status_code"));
                                        intent.putExtras(bundle);
                                        SetPasswordActivity.this.startActivity(intent);
                                        SetPasswordActivity.this.finish();
                                        break;
                                    default:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(SetPasswordActivity.this);
                                        builder.setCancelable(false);
                                        builder.setMessage(mRequest.optString("status_messae"));
                                        builder.setPositiveButton("確定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        SetPasswordActivity.this.finish();
                                                    }
                                                }
                                        );
                                        builder.show();

                                }
                            }
                        }
                    }
                } else {
                    OkpayUtils.getApiResponseErrorMsg(response);
                }
            }
        });
    }

    /**
     * Receives the results of fingerprint authentication started from the finger button or from
     * checkAccountStatus. Each non-empty method acts on the shared dialog.
     */
    public final class AuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

       @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Only error code 7 is handled. It closes the prompt, shows a red note asking for the
            // password and hides the finger button; any other error leaves the prompt as it is.
            if(errMsgId == 7) {
                dialog.cancel();
                getNoteView(SetPasswordActivity.this).setTextColor(Color.RED);
                getNoteView(SetPasswordActivity.this).setText("指紋辨識連續錯誤多次，請輸入付款密碼");
                getFingerButton(SetPasswordActivity.this).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            // A recognised fingerprint closes the prompt and asks the server to authorise with
            // type "biometric_author" and an empty password. The answer is handled like any other
            // submitPassword response.
            dialog.cancel();
            submitPassword(SetPasswordActivity.this,"","biometric_author");
        }

        @Override
        public void onAuthenticationFailed() {
            // The retry text is written to the dialog's message. startCountdown restores it after
            // one second.
            dialog.setMessage("請再試一次");
            startCountdown(SetPasswordActivity.this,SetPasswordActivity.this);
        }
    }
    /**
     * Passed to authenticate as the callback handler. Any message that reaches handleMessage
     * starts a new authentication with the current cancellationSignal and a new AuthCallback.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fingerprintHelper.authenticate(null, 0, cancellationSignal, new SetPasswordActivity.AuthCallback(), handler);
        }
    };

    /**
     * These static helpers read or write the fields of the activity passed in. The anonymous
     * listeners, AuthCallback and startCountdown use them to reach shared state.
     */
    public static AlertDialog setDialog(SetPasswordActivity activity, AlertDialog dialog) {
        activity.dialog = dialog;
        return dialog;
    }

    public static CancellationSignal getCancellationSignal(SetPasswordActivity activity) {
        return activity.cancellationSignal;
    }

    public static CancellationSignal setCancellationSignal(SetPasswordActivity activity, CancellationSignal cancellationSignal) {
        activity.cancellationSignal = cancellationSignal;
        return cancellationSignal;
    }

    public static String setFirstPassword(SetPasswordActivity activity, String firstPassword) {
        activity.firstPassword = firstPassword;
        return firstPassword;
    }

    public static Handler getHandler(SetPasswordActivity activity) {
        return activity.handler;
    }

    public static String setSecondPassword(SetPasswordActivity activity, String secondPassword) {
        activity.secondPassword = secondPassword;
        return secondPassword;
    }

    public static FingerprintManagerCompat getFingerprintHelper(SetPasswordActivity activity) {
        return activity.fingerprintHelper;
    }

    public static String setIsSetPassword(SetPasswordActivity activity, String isSetPassword) {
        activity.isSetPassword = isSetPassword;
        return isSetPassword;
    }

    public static String getMode(SetPasswordActivity activity) {
        return activity.mode;
    }

    public static String setMode(SetPasswordActivity activity, String mode) {
        activity.mode = mode;
        return mode;
    }

    public static PasswordEditTextpay getPasswordEditText(SetPasswordActivity activity) {
        return activity.passwordEditText;
    }

    public static TextView getNoteView(SetPasswordActivity activity) {
        return activity.noteView;
    }

    public static String getIsSetPassword(SetPasswordActivity activity) {
        return activity.isSetPassword;
    }

    public static String getFirstPassword(SetPasswordActivity activity) {
        return activity.firstPassword;
    }

    public static String getSecondPassword(SetPasswordActivity activity) {
        return activity.secondPassword;
    }

    public static ImageButton getFingerButton(SetPasswordActivity activity) {
        return activity.fingerButton;
    }

    public static TextView getForgetPasswordView(SetPasswordActivity activity) {
        return activity.forgetPasswordView;
    }

    public static AlertDialog getDialog(SetPasswordActivity activity) {
        return activity.dialog;
    }

    public static void startCountdown(SetPasswordActivity setPasswordActivity, Activity activity) {
        // Cancelling the earlier timer restarts the one-second window. Failures 0.5 s apart
        // restore the prompt one second after the second failure, not after the first.
        if (setPasswordActivity.countDownTimer != null)
            setPasswordActivity.countDownTimer.cancel();

        // 一秒後把提示文字還原
        setPasswordActivity.countDownTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The restore is skipped once the activity is finishing. The message is written to
                // whichever dialog is stored when the timer fires.
                if (!activity.isFinishing()) {
                    setPasswordActivity.getDialog(setPasswordActivity).setMessage("按壓您的指紋\n用於OKPAY認證付款密碼");
                }
            }
        }.start();
    }

    /**
     * Returns the SHA-512 of the string's bytes in the platform default charset, as 128 lowercase
     * hex characters.
     */
    public static String hashSha512(String validateStr) {
        byte[] bytes = validateStr.getBytes();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(bytes);
            bytes = md.digest();
            String result = "";
            // Each byte is masked to 0..255 before conversion, so -1 becomes 255 and gives "ff". A
            // single hex digit gets a leading zero, so 0x0a gives "0a" rather than "a", which
            // keeps every digest exactly 128 characters.
            for (byte value : bytes) {
                int temp = value & 0xff;
                String str = Integer.toHexString(temp);
                if (str.length() == 1) {
                    result = result + "0";
                }
                result = result + str;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            // Returns null if no SHA-512 provider is available.
            return null;
        }
    }

    /**
     * Handles only request code 0, which comes from the forgot-password flow; other codes and
     * other result codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            switch (resultCode) {
                case RESULT_OK:
                    // Mode is set before the status query is repeated, so its callback shows the
                    // set-password layout and the next inputs go through the confirm flow as a
                    // "change".
                    mode= "fogetPWD";
                    checkAccountStatus(SetPasswordActivity.this);
                    break;
                case RESULT_CANCELED:
                    // Cancelling the security-code step cancels this screen too, and the caller
                    // receives RESULT_CANCELED.
                    setResult(RESULT_CANCELED);
                    this.finish();
                    break;
            }
        }
    }
}
