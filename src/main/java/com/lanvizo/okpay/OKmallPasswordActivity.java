/*
 * Runs a six-digit payment-password pad that verifies an existing password, sets a new one with a
 * confirming second entry, or changes one after the old one is verified, with fingerprint as an
 * alternative to typing. onCreate wires the keypad to PasswordEditTextpay, whose input-finished
 * listener acts as a small state machine over mode, passwordSetFlag, firstPassword and
 * confirmPassword. queryAuthStatus runs last in onCreate; its response stores the connect token,
 * records whether a password exists, sets titles and prompts, and may open the fingerprint prompt
 * at once. submitPassword sends a SHA-512 hex hash (or an empty value for fingerprint) with a
 * type, and its response advances mode or leaves for another screen. The forgot-password link
 * opens a security-code screen for result, and a RESULT_OK reply re-runs queryAuthStatus in the
 * forgot mode.
 */
package com.lanvizo.okpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.FragmentManager;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.callback.ProgressDialogFragment;
import com.lanvizo.okpay.okmall.OKmallSecurityCodeActivity;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.lanvizo.solrito.InputPasswordWarnActivity;
import com.lanvizo.okpay.widget.OKpayKeyboard;
import com.lanvizo.okpay.widget.PasswordEditTextpay;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import okhttp3.MediaType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Screen state lives in instance fields shared by the view listeners, the Retrofit callbacks and
 * BiometricCallback, all of which run on the main thread.
 */
public class OKmallPasswordActivity extends TitleBarActivity{  //密碼輸入頁
    private PasswordEditTextpay passwordEditText;
    private OKpayKeyboard keyboard;
    private ImageButton cancelButton, fingerprintButton;
    public TextView titleView, noteView, forgetPasswordView;
    /**
     * Twelve keypad slots in grid order; slots 9 and 11 are blank labels, and the key listener
     * ignores slot 9 and treats slot 11 as delete.
     */
    private final String[] keyboardKeys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", ""};
    /**
     * passwordSetFlag stays "N" until the query response overwrites it, so input before that
     * response takes the set-password path; mode comes from the intent and later takes
     * "changePswverOK" or "fogetPWD"; firstPassword and confirmPassword hold hex hashes, with the
     * empty string meaning that entry has not been made yet.
     */
    private String passwordSetFlag = "N", mode = "nochangePsw", firstPassword = "", confirmPassword = "";
    private ProgressDialogFragment progressDialog2;
    /**
     * True only while the set-password UI is shown; it makes cancel and back leave straight for
     * the hub with the fixed result code instead of asking for confirmation.
     */
    private Boolean verified = false;

    /**
     * Replaced before every authenticate call and set to null when the user cancels the prompt, so
     * a cancelled signal is never handed to a new request.
     */
    private CancellationSignal cancellationSignal;
    private FingerprintManagerCompat fingerprintManager;

    /**
     * Passed as the callback handler to every authenticate call; any Message delivered here starts
     * a fresh authentication that reuses the current cancellationSignal and a new
     * BiometricCallback.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fingerprintManager.authenticate(null, 0, cancellationSignal,
                    new BiometricCallback(),
                    handler);
        }
    };

    /**
     * Holds the fingerprint prompt most recently shown, so BiometricCallback can change its text
     * or close it.
     */
    private AlertDialog biometricDialog;
    /**
     * Only one timer is kept; startBiometricTimer cancels the old one before creating the next.
     */
    private CountDownTimer countDownTimer;

    /**
     * Asks before leaving; confirming goes to OkmallhubActivity with exit set to "exit" and
     * finishes this screen, while the negative button only closes the dialog and the user stays on
     * the pad.
     */
    private void buildExitDialog() {   //建立離開Activity Dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(OKmallPasswordActivity.this);
        dialog.setCancelable(false);
        String message = getString(R.string.exitstring);
        dialog.setMessage(message);
        dialog.setPositiveButton("確定", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(OKmallPasswordActivity.this, OkmallhubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("exit", "exit");
                intent.putExtras(bundle);
                // CLEAR_TOP makes an existing hub instance in the task come forward, removing the
                // activities stacked above it, instead of a second copy being pushed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.activity_okmall_password);

        titleView = (TextView) findViewById(R.id.psw_title);

        cancelButton = (ImageButton)findViewById(R.id.psw_ibtn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In set-password mode the user leaves without confirmation; the result code and
                // message are written to shared preferences and also passed as extras with exit
                // "ECexit" so the hub sees the same outcome both ways.
                if(verified) {
                    verified = false;
                    OkpayUtils.setSharedPreference(OKmallPasswordActivity.this, "ReturnCode", getString(R.string.ReturnCode1));
                    OkpayUtils.setSharedPreference(OKmallPasswordActivity.this, "ReturnMsg", getString(R.string.ReturnMsg));
                    Intent intent = new Intent(OKmallPasswordActivity.this, OkmallhubActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("exit", "ECexit");
                    bundle.putString("ResultCode", getString(R.string.ReturnCode1));
                    bundle.putString("ResultMessage", getString(R.string.ReturnMsg));
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else {
                    buildExitDialog();
                }
            }
        });

        noteView = (TextView)findViewById(R.id.tv_password_note);
        passwordEditText = (PasswordEditTextpay)findViewById(R.id.PasswordEditText);
        keyboard = (OKpayKeyboard)findViewById(R.id.KeyboardView);

        fingerprintButton = (ImageButton)findViewById(R.id.iv_finger);
        fingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new signal per tap keeps a signal that a previous cancel already fired from
                // ending this request at once.
                cancellationSignal = new CancellationSignal();
                fingerprintManager.authenticate(null, 0, cancellationSignal,
                        new BiometricCallback(),
                        handler);
                AlertDialog.Builder bBuilder = new AlertDialog.Builder(OKmallPasswordActivity.this);
                bBuilder.setCancelable(false);
                bBuilder.setMessage("按壓您的指紋\n用於OKPAY認證付款密碼");
                bBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Cancelling the signal stops the sensor listening; nulling it marks that
                        // no request is live.
                        cancellationSignal.cancel();
                        cancellationSignal = null;
                    }
                });
                // show() returns the dialog, and keeping it lets success, error and failure
                // callbacks close it or change its message.
                biometricDialog = bBuilder.show();
            }
        });

        titleView.setText("輸入密碼");
        noteView.setText("請輸入付款密碼");

        forgetPasswordView = (TextView)findViewById(R.id.tv_forgetpassword);
        forgetPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog opened here is closed at the top of both Retrofit callbacks.
                showProgressDialog();
                OkpayUtils.mAccount = OkpayUtils.getSharedPreference(OKmallPasswordActivity.this, "okpayaccount");
                JSONObject jsObj = new JSONObject();
                // code and account are added only when an account is stored; otherwise "{}" is
                // encoded and sent.
                if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
                    try {
                        jsObj.putOpt("code", OkpayUtils.mCode);
                        jsObj.putOpt("account", OkpayUtils.mAccount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String key_data = jsObj.toString();
                key_data = OkpayUtils.encodeParameters(key_data);
                final Activity activity = OKmallPasswordActivity.this;
                // Enqueued asynchronously; Retrofit on Android delivers onFailure and onResponse
                // on the main thread, so the callbacks may touch views directly.
                APIClient.getInstance().create(UsersApi.class).getForget(OkpayUtils.getAuthHeader(), key_data).enqueue(new Callback<BasicModel>() {

                    @Override
                    public void onFailure(Call<BasicModel> call, Throwable t) {
                        dismissProgressDialog();
                        // No dialog is built once the activity is finishing, because showing one
                        // on a finishing activity can throw.
                        if (!activity.isFinishing()) {
                            // A reachable network means the server failed, so a try-later message
                            // is shown; otherwise a no-connection message; either way OK clears
                            // the six digit views, the buffer and the prompt.
                            if(NetworkInfoTool.Isnetwork(activity)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setCancelable(false);
                                builder.setMessage("系統忙碌中，請稍後再試。");
                                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        passwordEditText.textView1.setText("");
                                        passwordEditText.textView2.setText("");
                                        passwordEditText.textView3.setText("");
                                        passwordEditText.textView4.setText("");
                                        passwordEditText.textView5.setText("");
                                        passwordEditText.textView6.setText("");
                                        noteView.setTextColor(Color.BLACK);
                                        noteView.setText("請輸入付款密碼");
                                        // delete(0, 6) empties the typed-digit buffer;
                                        // StringBuilder clamps the end, so fewer than six digits
                                        // are also cleared.
                                        passwordEditText.passwordBuffer.delete(0, 6);
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                            }else{
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setCancelable(false);
                                builder.setMessage("目前無網路連線，請檢查網路連線狀態");
                                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        passwordEditText.textView1.setText("");
                                        passwordEditText.textView2.setText("");
                                        passwordEditText.textView3.setText("");
                                        passwordEditText.textView4.setText("");
                                        passwordEditText.textView5.setText("");
                                        passwordEditText.textView6.setText("");
                                        noteView.setTextColor(Color.BLACK);
                                        noteView.setText("請輸入付款密碼");
                                        passwordEditText.passwordBuffer.delete(0, 6);
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                        dismissProgressDialog();
                        // Only the HTTP status is checked; the body is not read, and a 200 clears
                        // the entry and opens the security-code screen with request code 0, the
                        // code onActivityResult waits for.
                        if (response.code() == 200) {
                            passwordEditText.textView1.setText("");
                            passwordEditText.textView2.setText("");
                            passwordEditText.textView3.setText("");
                            passwordEditText.textView4.setText("");
                            passwordEditText.textView5.setText("");
                            passwordEditText.textView6.setText("");
                            passwordEditText.passwordBuffer.delete(0, 6);
                            Intent intent = new Intent(activity, OKmallSecurityCodeActivity.class);
                            activity.startActivityForResult(intent, 0);
                        }else{
                            OkpayUtils.showApiResponseErrorToast(activity, response);
                        }
                    }
                });
            }
        });

        keyboard.setKeyboardKeys(keyboardKeys);
        keyboard.setOnClickKeyboardListener(new OKpayKeyboard.OnClickKeyboardListener() {
            @Override
            public void onKeyClick(int position, String content) {
                // Slots 0–8 and 10 add their label as a digit, slot 11 deletes, slot 9 does
                // nothing; for example slot 10 adds "0" and slot 2 adds "3".
                if(position < 11 && position != 9){
                    passwordEditText.addNumber(content);
                }else if(position == 11) {
                    passwordEditText.deleteNumber();
                }
            }
        });

        passwordEditText.setOnInputFinishedListener(new PasswordEditTextpay.OnInputFinishedListener() {
            @Override
            public void onInputFinished(String password) {
                noteView.setTextColor(Color.BLACK);
                // Setting, forgotten and post-verification change flows all need two matching
                // entries; any other case is one entry checked against the server.
                if(passwordSetFlag.equals("N") ||
                        mode.equals("changePswverOK") ||
                        mode.equals("fogetPWD")) {  //N-密碼尚未設定或者修改密碼且舊密碼認證成功
                    // First of two entries: only its hash is kept, the digits and buffer are
                    // cleared, and the prompt asks for the same password again, worded for a new
                    // password in the change flow.
                    if(firstPassword.equals("") && confirmPassword.equals("")) {
                        firstPassword = sha512Hex(password);
                        passwordEditText.textView1.setText("");
                        passwordEditText.textView2.setText("");
                        passwordEditText.textView3.setText("");
                        passwordEditText.textView4.setText("");
                        passwordEditText.textView5.setText("");
                        passwordEditText.textView6.setText("");
                        if(mode.equals("changePswverOK")) {
                            noteView.setText("請再次輸入新付款密碼");
                        }else {
                            noteView.setText("請再次輸入您的密碼");
                        }
                        passwordEditText.passwordBuffer.delete(0, 6);
                    }else if(!firstPassword.equals("") && confirmPassword.equals("")) {
                        confirmPassword = sha512Hex(password);
                        if (firstPassword.equals(confirmPassword)) {
                            // Change and forgot flows send type "change"; a first-time setup sends
                            // "create"; either way the response is handled by submitPassword.
                            if(mode.equals("changePswverOK") || mode.equals("fogetPWD")) {
                                showProgressDialog();
                                submitPassword(OKmallPasswordActivity.this, firstPassword, "change");
                            }else {
                                showProgressDialog();
                                submitPassword(OKmallPasswordActivity.this, firstPassword, "create");
                            }
                            // Both hashes are cleared right after sending, so a server rejection
                            // or a retry starts again at the first entry.
                            firstPassword = "";
                            confirmPassword = "";
                        } else {  //兩次密碼輸入不一致
                            // On a mismatch both entries are thrown away, not just the second, and
                            // the user starts the pair again with a red warning.
                            firstPassword = "";
                            confirmPassword = "";
                            passwordEditText.textView1.setText("");
                            passwordEditText.textView2.setText("");
                            passwordEditText.textView3.setText("");
                            passwordEditText.textView4.setText("");
                            passwordEditText.textView5.setText("");
                            passwordEditText.textView6.setText("");
                            noteView.setTextColor(Color.RED);
                            noteView.setText("輸入的密碼與設定不符。請重新輸入");
                            passwordEditText.passwordBuffer.delete(0, 6);
                        }
                    }
                }else {
                    // Verifying an existing password, or the old one in the change flow, is a
                    // single "author" request; what follows depends on mode in submitPassword's
                    // response.
                    showProgressDialog();
                    submitPassword(OKmallPasswordActivity.this, sha512Hex(password), "author");
                }
            }
        });

        // Must be set before queryAuthStatus can answer and before the fingerprint button is
        // tapped, because both call authenticate on it.
        fingerprintManager = FingerprintManagerCompat.from(this);

        if (getIntent().getExtras() != null) {
            // The "changePsw" extra holds the mode string; without it the default "nochangePsw"
            // gives plain verification.
            mode = getIntent().getExtras().getString("changePsw", "nochangePsw");
        }

        // Runs after mode is read, so the response's branches that test mode see the value from
        // the intent.
        queryAuthStatus(OKmallPasswordActivity.this);
    }

    /**
     * Hashes the string's bytes in the platform default charset and builds lowercase hex, two
     * characters per byte, 128 characters for SHA-512's 64 bytes; returns null only if SHA-512 is
     * unavailable.
     */
    public static String sha512Hex(String pwd) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(pwd.getBytes());
            digest = md.digest();

            String strDigest = "";
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255 before conversion; for example byte -1
                // gives 255 and "ff" rather than "ffffffff".
                String hex = Integer.toHexString(b & 0xff);
                // Single-digit values get a leading zero so each byte keeps two characters; byte
                // 10 gives "a", written as "0a".
                if (hex.length() == 1) {
                    strDigest += "0";
                }
                strDigest += hex;
            }
            return strDigest;
        } catch (NoSuchAlgorithmException e) {
            return null;

        }
    }

    /**
     * Asks the server for this account's password and fingerprint status with type "query"; the
     * answer supplies the connect_token that submitPassword later sends, so this must succeed
     * before any submit can be used.
     */
    private void queryAuthStatus(final Context context) {
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(context, "okpayaccount");
        String fcm_token = OkpayUtils.getSharedPreference(context, "okpayfcm_token");

        JSONObject jsObj = new JSONObject();

        // As with the other requests, fields are added only when an account is stored, otherwise
        // "{}" is sent.
        if(!TextUtils.isEmpty(OkpayUtils.mAccount)) {
            try {
                jsObj.putOpt("code", OkpayUtils.mCode);
                jsObj.putOpt("type", "query");
                jsObj.putOpt("account", OkpayUtils.mAccount);
                jsObj.putOpt("fcm_token", fcm_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String data = jsObj.toString();
        data = OkpayUtils.encodeParameters(data);
        // The encoded string is sent as the raw request body with a JSON content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);

        APIClient.getInstance().create(UsersApi.class).postokpayauth(OkpayUtils.getAuthHeader(), body).enqueue(new Callback<BasicModel>() {

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                // Also closes a progress dialog left over when this runs again after the
                // forgot-password flow.
                dismissProgressDialog();
                if (!isFinishing()){
                    if(NetworkInfoTool.Isnetwork(OKmallPasswordActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OKmallPasswordActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("系統忙碌中，請稍後再試。");
                        // Without the status the screen cannot go on, so after OK the user is sent
                        // back to the hub with exit "ECexit" and the fixed failure code and
                        // message.
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(OKmallPasswordActivity.this, OkmallhubActivity.class);
                                Bundle bbundle = new Bundle();
                                bbundle.putString("exit", "ECexit");
                                bbundle.putString("ResultCode", getString(R.string.ReturnCode1));
                                bbundle.putString("ResultMessage", getString(R.string.ReturnMsg));
                                intent.putExtras(bbundle);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.show();
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(OKmallPasswordActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("目前無網路連線，請檢查網路連線狀態");
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(OKmallPasswordActivity.this, OkmallhubActivity.class);
                                Bundle bbundle = new Bundle();
                                bbundle.putString("exit", "ECexit");
                                bbundle.putString("ResultCode", getString(R.string.ReturnCode1));
                                bbundle.putString("ResultMessage", getString(R.string.ReturnMsg));
                                intent.putExtras(bbundle);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                // On a non-200 status the response is only passed to getApiResponseErrorMsg, and
                // the pad stays as it is.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        if (response.body().items != null && !TextUtils.isEmpty(response.body().items.toString())) {
                            // The items payload is decoded by decodeApiresult into JSON text; if
                            // it does not parse, the callback returns and the screen keeps its
                            // default title and prompt.
                            String api_result = OkpayUtils.decodeApiresult(response.body().items.toString());
                            JSONObject jsObj = null;
                            try {
                                jsObj = new JSONObject(api_result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            // On "0000" the token and member id go into static fields for this
                            // session and into shared preferences when a context is available.
                            if (jsObj.optString("status_code").equals("0000")) {
                                OkpayUtils.mConnect_token = jsObj.optString("connect_token");
                                OkpayUtils.mMemberID = jsObj.optString("member_id");
                                if (context != null) {
                                    OkpayUtils.setSharedPreference(context, "connect_token", OkpayUtils.mConnect_token);
                                    OkpayUtils.setSharedPreference(context, "member_id", OkpayUtils.mMemberID);
                                }
                                // Saved so onInputFinished knows whether a password exists; a
                                // value other than "N" means entries are verified rather than set.
                                passwordSetFlag = jsObj.optString("is_set_passwd");
                                // No password yet, or coming back from the forgot flow: the screen
                                // becomes a set-password form, verified makes back exit at once,
                                // and the fingerprint button and forgot link are hidden because
                                // there is nothing to check against.
                                if (jsObj.optString("is_set_passwd").equals("N") || mode.equals("fogetPWD")) {  //N-密碼尚未設定
                                    cancelButton.setImageResource(R.drawable.ico_back);
                                    verified = true;
                                    titleView.setText("設定密碼");
                                    noteView.setText("請設定付款密碼以使用此功能");
                                    fingerprintButton.setVisibility(View.INVISIBLE);
                                    forgetPasswordView.setVisibility(View.GONE);
                                } else {  //已設定密碼
                                    // In the change flow the old password is asked for first; its
                                    // success in submitPassword turns mode into "changePswverOK".
                                    if(mode.equals("changePsw")) {
                                        titleView.setText("設定密碼");
                                        noteView.setText("請輸入原付款密碼");
                                    }else {
                                        titleView.setText("輸入密碼");
                                        noteView.setText("請輸入付款密碼");
                                    }
                                    forgetPasswordView.setVisibility(View.VISIBLE);
                                    KeyguardManager myKeyguardManager = (KeyguardManager) getSystemService(Context. KEYGUARD_SERVICE );
                                    // The fingerprint prompt opens by itself only when the device
                                    // has the sensor, at least one enrolled fingerprint and a
                                    // secure lock screen, and the server reports fingerprint use
                                    // as "Y"; otherwise the button keeps its layout visibility.
                                    if(fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints() && myKeyguardManager.isKeyguardSecure() && jsObj.optString("is_set_biometric").equals("Y")) {  //手機是否已啟用指紋辨識
                                        fingerprintButton.setVisibility(View.VISIBLE);
                                        cancellationSignal = new CancellationSignal();
                                        fingerprintManager.authenticate(null, 0, cancellationSignal,
                                                new BiometricCallback(),
                                                handler);
                                        AlertDialog.Builder bBuilder = new AlertDialog.Builder(OKmallPasswordActivity.this);
                                        bBuilder.setCancelable(false);
                                        bBuilder.setMessage("按壓您的指紋\n用於OKPAY認證付款密碼");
                                        bBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                cancellationSignal.cancel();
                                                cancellationSignal = null;
                                            }
                                        });
                                        biometricDialog = bBuilder.show();
                                    }
                                }
                            } else {
                                // The five listed status codes open InputPasswordWarnActivity with
                                // the server's message and code and "OKMALL" as origin; this
                                // screen is not finished here, so it stays below that one.
                                String statusCode = jsObj.optString("status_code");
                                switch (statusCode) {
                                    case "2300":
                                    case "1140":
                                    case "1500":
                                    case "1502":
                                    case "1503": {
                                        Intent intent = new Intent(OKmallPasswordActivity.this, InputPasswordWarnActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("status_messae", jsObj.optString("status_messae"));
                                        bundle.putString("status_code", jsObj.optString("status_code"));
                                        bundle.putString("from", "OKMALL");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        break;
                                    }
                                    default:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OKmallPasswordActivity.this);
                                        builder.setCancelable(false);
                                        String status_mess = jsObj.optString("status_messae");
                                        builder.setMessage(status_mess);
                                        // A final copy lets the inner click listener read the
                                        // response, whose "ResultMessage" field is passed back to
                                        // the hub.
                                        final JSONObject resultObj = jsObj;
                                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(OKmallPasswordActivity.this, OkmallhubActivity.class);
                                                Bundle bbundle = new Bundle();
                                                bbundle.putString("exit", "ECexit");
                                                bbundle.putString("ResultCode", getString(R.string.ReturnCode1));
                                                bbundle.putString("ResultMessage", resultObj.optString("ResultMessage"));
                                                intent.putExtras(bbundle);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                        builder.show();
                                }
                            }
                        }
                    }
                }else{
                    OkpayUtils.getApiResponseErrorMsg(response);
                }
            }
        });
    }

    /**
     * Handles fingerprint results for every authenticate call made in this activity; its methods
     * assume biometricDialog has been shown.
     */
    public final class BiometricCallback extends FingerprintManagerCompat.AuthenticationCallback {
        @Override
        public void onAuthenticationSucceeded(final FingerprintManagerCompat.AuthenticationResult result) {
            // Success closes the prompt and sends type "biometric_author" with empty data1, so the
            // server decides on the result and submitPassword's response is handled as for a typed
            // password.
            biometricDialog.cancel();
            showProgressDialog();
            submitPassword(OKmallPasswordActivity.this, "", "biometric_author");
        }

        @Override
        public void onAuthenticationHelp(final int helpMsgId, final CharSequence helpString) { }

        @Override
        public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
            // Only this error code changes the screen: the prompt closes, a red note asks for the
            // typed password, and the fingerprint button is hidden; for other errors the prompt
            // stays open.
            if (errMsgId == 7) {  //指紋辨識已達到限制，可使用中斷密碼替代
                biometricDialog.cancel();
                noteView.setTextColor(Color.RED);
                noteView.setText("指紋辨識連續錯誤多次，請輸入付款密碼");
                fingerprintButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            // The text is set through the dialog and, when present, on its message view too, so
            // the "try again" text shows at once on the open dialog.
            biometricDialog.setMessage("請再試一次");
            TextView bTextView = biometricDialog.findViewById(android.R.id.message);
            if (bTextView != null) {
                bTextView.setText("請再試一次");
            }
            // After about one second the timer puts back the original prompt text.
            startBiometricTimer(OKmallPasswordActivity.this, OKmallPasswordActivity.this);
        }
    }

    /**
     * Takes the activity twice, once to reach its fields and once as an Activity for the finishing
     * check; cancelling the previous timer means quick repeated failures restore the text one
     * second after the last failure.
     */
    public static void startBiometricTimer(final OKmallPasswordActivity activity, final Activity activity1) {
        if(activity.countDownTimer != null) {
            activity.countDownTimer.cancel();
        }
        // Duration equals interval, so onTick does nothing useful and onFinish fires about 1000 ms
        // after start.
        activity.countDownTimer = new CountDownTimer(1000, 1000) { // adjust the milli seconds here
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                // Skips the update once the activity is finishing, when biometricDialog may no
                // longer be attached.
                if (!activity1.isFinishing()) {
                    activity.biometricDialog.setMessage("按壓您的指紋\n用於OKPAY認證付款密碼");
                    TextView bTextView = activity.biometricDialog.findViewById(android.R.id.message);
                    if (bTextView != null) {
                        bTextView.setText("按壓您的指紋\n用於OKPAY認證付款密碼");
                    }
                }
            }
        }.start();
    }

    /**
     * Posts the password action named by type ("author", "create", "change" or "biometric_author")
     * with access_data as data1, plus the account, FCM token and the connect_token from
     * queryAuthStatus; the response moves mode on or leaves the screen.
     */
    public final void submitPassword(final Context context, final String access_data, String type){
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(context, "okpayaccount");
        String fcm_token = OkpayUtils.getSharedPreference(context, "okpayfcm_token");
        JSONObject jsObj = new JSONObject();

        if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
            try {
                jsObj.putOpt("type", type);
                jsObj.putOpt("account", OkpayUtils.mAccount);
                jsObj.putOpt("fcm_token", fcm_token);
                jsObj.putOpt("connect_token", OkpayUtils.mConnect_token);
                jsObj.putOpt("data1", access_data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String key_data = OkpayUtils.TAG_DATA;
        String data = jsObj.toString();
        // The TAG_DATA value set on the line above is replaced here, so the body is always the
        // encoded JSON.
        key_data = OkpayUtils.encodeParameters(data);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), key_data);

        APIClient.getInstance().create(UsersApi.class).postokpaypwd(OkpayUtils.getAuthHeader(), body).enqueue(new Callback<BasicModel>() {

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                // Closes the progress dialog before any message is shown, so the dialog button can
                // be reached.
                dismissProgressDialog();
                dismissProgressDialog();
                if (!isFinishing()){
                    // Network failures keep the user on the pad: OK only clears the digits and
                    // resets the prompt so the password can be typed again.
                    if(NetworkInfoTool.Isnetwork(OKmallPasswordActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OKmallPasswordActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("系統忙碌中，請稍後再試。");
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                passwordEditText.textView1.setText("");
                                passwordEditText.textView2.setText("");
                                passwordEditText.textView3.setText("");
                                passwordEditText.textView4.setText("");
                                passwordEditText.textView5.setText("");
                                passwordEditText.textView6.setText("");
                                noteView.setTextColor(Color.BLACK);
                                noteView.setText("請輸入付款密碼");
                                passwordEditText.passwordBuffer.delete(0, 6);
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(OKmallPasswordActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("目前無網路連線，請檢查網路連線狀態");
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                passwordEditText.textView1.setText("");
                                passwordEditText.textView2.setText("");
                                passwordEditText.textView3.setText("");
                                passwordEditText.textView4.setText("");
                                passwordEditText.textView5.setText("");
                                passwordEditText.textView6.setText("");
                                noteView.setTextColor(Color.BLACK);
                                noteView.setText("請輸入付款密碼");
                                passwordEditText.passwordBuffer.delete(0, 6);
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                // The progress dialog opened before the call is closed before any branch runs.
                dismissProgressDialog();
                if (response.code() == 200) {
                    if (response.body() != null) {
                        if (response.body().items != null && !TextUtils.isEmpty(response.body().items.toString())) {
                            // As in queryAuthStatus, an unreadable decoded payload ends the
                            // callback quietly; the digits stay filled in.
                            String api_result = OkpayUtils.decodeApiresult(response.body().items.toString());
                            JSONObject jsObj = null;
                            try {
                                jsObj = new JSONObject(api_result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            if (jsObj.optString("status_code").equals("0000")) {
                                // Old password verified in the change flow: mode becomes
                                // "changePswverOK", so the next two entries take the
                                // set-and-confirm path in onInputFinished and are sent as
                                // "change"; fingerprint and the forgot link are hidden for the
                                // new-password steps.
                                if(mode.equals("changePsw")) {
                                    mode = "changePswverOK";
                                    passwordEditText.textView1.setText("");
                                    passwordEditText.textView2.setText("");
                                    passwordEditText.textView3.setText("");
                                    passwordEditText.textView4.setText("");
                                    passwordEditText.textView5.setText("");
                                    passwordEditText.textView6.setText("");
                                    noteView.setTextColor(Color.BLACK);
                                    noteView.setText("請輸入新付款密碼");
                                    passwordEditText.passwordBuffer.delete(0, 6);
                                    fingerprintButton.setVisibility(View.INVISIBLE);
                                    forgetPasswordView.setVisibility(View.GONE);
                                }else {
                                    // After a change or a first-time setup the success dialog sets
                                    // RESULT_OK for any caller, opens AddCreditCardActivity with
                                    // changcard 2 and finishes.
                                    if (mode.equals("changePswverOK") || passwordSetFlag.equals("N")) {  //修改密碼後關閉頁面
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OKmallPasswordActivity.this);
                                        builder.setCancelable(false);
                                        builder.setMessage("付款密碼修改成功");
                                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(OKmallPasswordActivity.this, AddCreditCardActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("changcard", 2);
                                                intent.putExtras(bundle);
                                                setResult(RESULT_OK);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                        builder.show();
                                    } else if (mode.equals("fogetPWD")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OKmallPasswordActivity.this);
                                        builder.setCancelable(false);
                                        builder.setMessage("付款密碼修改成功");
                                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                OkpayUtils.setSharedPreference(OKmallPasswordActivity.this, "HASHPWD", access_data);
                                                Intent intent = new Intent(OKmallPasswordActivity.this, OKmallCardlistActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                        builder.show();
                                    } else {
                                        OkpayUtils.setSharedPreference(OKmallPasswordActivity.this, "HASHPWD", access_data);
                                        Intent intent = new Intent(OKmallPasswordActivity.this, OKmallCardlistActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            } else if(jsObj.optString("status_code").equals("2001")) {
                                firstPassword = "";
                                confirmPassword = "";
                                passwordEditText.textView1.setText("");
                                passwordEditText.textView2.setText("");
                                passwordEditText.textView3.setText("");
                                passwordEditText.textView4.setText("");
                                passwordEditText.textView5.setText("");
                                passwordEditText.textView6.setText("");
                                noteView.setTextColor(Color.RED);
                                noteView.setText("新增密碼錯誤。請重新輸入");
                                passwordEditText.passwordBuffer.delete(0, 6);
                            } else if(jsObj.optString("status_code").equals("1001")){
                                firstPassword = "";
                                confirmPassword = "";
                                passwordEditText.textView1.setText("");
                                passwordEditText.textView2.setText("");
                                passwordEditText.textView3.setText("");
                                passwordEditText.textView4.setText("");
                                passwordEditText.textView5.setText("");
                                passwordEditText.textView6.setText("");
                                noteView.setTextColor(Color.RED);
                                noteView.setText("無效的密碼，目前已錯誤" + jsObj.optString("current_error_times") + "次，請重新輸入\n連續輸入錯誤" + jsObj.optString("max_error_times") + "次將會鎖定OKPAY帳號");
                                passwordEditText.passwordBuffer.delete(0, 6);
                            } else {
                                // These five codes open InputPasswordWarnActivity as in
                                // queryAuthStatus, but this screen finishes, so the user cannot
                                // come back to the pad.
                                String statusCode = jsObj.optString("status_code");
                                switch (statusCode) {
                                    case "2300":
                                    case "1140":
                                    case "1500":
                                    case "1502":
                                    case "1503": {
                                        Intent intent = new Intent(OKmallPasswordActivity.this, InputPasswordWarnActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("status_messae", jsObj.optString("status_message"));
                                        bundle.putString("status_code", jsObj.optString("status_code"));
                                        bundle.putString("from", "OKMALL");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        finish();
                                        break;
                                    }
                                    // Any other status shows the server's message; OK clears the
                                    // entry and resets the prompt so another try can be made.
                                    default:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OKmallPasswordActivity.this);
                                        builder.setCancelable(false);
                                        String status_mess = jsObj.optString("status_messae");
                                        builder.setMessage(status_mess);
                                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                passwordEditText.textView1.setText("");
                                                passwordEditText.textView2.setText("");
                                                passwordEditText.textView3.setText("");
                                                passwordEditText.textView4.setText("");
                                                passwordEditText.textView5.setText("");
                                                passwordEditText.textView6.setText("");
                                                noteView.setTextColor(Color.BLACK);
                                                noteView.setText("請輸入付款密碼");
                                                passwordEditText.passwordBuffer.delete(0, 6);
                                                dialog.cancel();
                                            }
                                        });
                                        builder.show();
                                }
                            }
                        }
                    }
                }else{
                    // A non-200 status clears the digits and buffer before the toast, but leaves
                    // the hashes and mode as they are.
                    passwordEditText.textView1.setText("");
                    passwordEditText.textView2.setText("");
                    passwordEditText.textView3.setText("");
                    passwordEditText.textView4.setText("");
                    passwordEditText.textView5.setText("");
                    passwordEditText.textView6.setText("");
                    passwordEditText.passwordBuffer.delete(0, 6);
                    OkpayUtils.showApiResponseErrorToast(OKmallPasswordActivity.this, response);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes only from the forgot-password link; on RESULT_OK the mode becomes
        // "fogetPWD" and the status query runs again, so its response shows the set-password form.
        if(requestCode == 0 && resultCode == RESULT_OK) {
            mode = "fogetPWD";
            queryAuthStatus(OKmallPasswordActivity.this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back follows the same two paths as the cancel button: immediate exit in set-password
        // mode, otherwise the confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //Back
            if(verified) {
                verified = false;
                OkpayUtils.setSharedPreference(OKmallPasswordActivity.this, "ReturnCode", getString(R.string.ReturnCode1));
                OkpayUtils.setSharedPreference(OKmallPasswordActivity.this, "ReturnMsg", getString(R.string.ReturnMsg));
                Intent intent = new Intent(OKmallPasswordActivity.this, OkmallhubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("exit", "ECexit");
                bundle.putString("ResultCode", getString(R.string.ReturnCode1));
                bundle.putString("ResultMessage", getString(R.string.ReturnMsg));
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }else {
                buildExitDialog();
            }
        }
        // Returns false for every key, including back, after handling it above.
        return false;
    }

    @Override
    public final void showProgressDialog() {   //秀出等待頁
        try {
            // The fragment is shown only if none with this tag exists, so calls made while a
            // request is running do not stack a second dialog.
            FragmentManager manager = getSupportFragmentManager();
            progressDialog2 = ProgressDialogFragment.getInstance();
            if (manager.findFragmentByTag("progressdialog") == null) {
                progressDialog2.show(manager, "progressdialog");
                // Runs the show transaction now, so a dismissProgressDialog that follows at once
                // finds the fragment by its tag.
                manager.executePendingTransactions();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void dismissProgressDialog() {  //關閉等待頁
        // Looks the fragment up by tag instead of using progressDialog2, so it closes whatever
        // dialog is on screen, including one from an earlier call.
        final ProgressDialogFragment progressDialog =
                (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progressdialog");
        if (progressDialog != null) {
            // Allowing state loss lets the dismiss go ahead even when a network callback arrives
            // after the activity saved its state.
            progressDialog.dismissAllowingStateLoss();
            String activityName = getClass().getSimpleName();
            switch (activityName) {
                case "InputPasswordWarnActivity":
                    break;
            }
        }
    }
}
