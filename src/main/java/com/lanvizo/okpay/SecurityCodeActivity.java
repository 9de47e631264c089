/*
 * Lets the user enter an SMS verification code on a custom keypad, sends it to the server for
 * checking, and offers a resend link once a 60-second countdown ends. Keypad presses go into
 * SecurityCodeEditText. Its input-finished callback posts code, account and sms_code through
 * getVerify. An HTTP 200 returns RESULT_OK to the caller and closes the screen, any other status
 * clears the four digit boxes, and a network failure closes the screen. When the countdown ends,
 * timerView becomes a link that calls getForget and, on 200, clears the input and restarts the
 * same timer, which onDestroy cancels.
 */
package com.lanvizo.okpay;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.lanvizo.okpay.widget.OKpayKeyboard;
import com.lanvizo.okpay.widget.SecurityCodeEditText;

import android.content.DialogInterface;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 輸入簡訊驗證碼的頁面
 */
public class SecurityCodeActivity extends TitleBarActivity {

    /**
     * Labels for the twelve keypad keys by position. Positions 0–8 are the digits 1–9, position 10
     * is 0, and the blank labels at 9 and 11 are the empty bottom-left key and the delete key
     * handled in onKeyClick.
     */
    private final String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", ""};

    private SecurityCodeEditText codeInput;
    private OKpayKeyboard keyboard;

    private TextView timerView;
    private TextView codeView;
    private CountDownTimer countDownTimer;

    /**
     * Static accessor for the countdown label, taking the activity as its argument.
     */
    public static TextView getTimerView(SecurityCodeActivity activity) {
        return activity.timerView;
    }

    public static SecurityCodeEditText getCodeInput(SecurityCodeActivity activity) {
        return activity.codeInput;
    }

    /**
     * Returns the activity's single countdown timer, the same instance that onDestroy cancels.
     */
    public static CountDownTimer getCountDownTimer(SecurityCodeActivity activity) {
        return activity.countDownTimer;
    }

    public TextView titleView;
    private ImageButton backButton3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_code);

        setContentView(R.layout.activity_security_code);

        codeInput = findViewById(R.id.SecurityCodeEt);
        keyboard = findViewById(R.id.KeyboardView);
        timerView = findViewById(R.id.tv_securityTimer);
        codeView = findViewById(R.id.tv_securityCode);
        titleView = findViewById(R.id.security_title);
        // back click
        backButton3 = findViewById(R.id.security_ibtn_back);
        backButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        // The labels must be set before the click listener reports values, because onKeyClick
        // receives the label text for each position.
        keyboard.setKeyboardKeys(keys);

        keyboard.setOnClickKeyboardListener(new OKpayKeyboard.OnClickKeyboardListener() {
            @Override
            public void onKeyClick(int position, String value) {
                // Position 9 is ignored, and positions 0–8 and 10 append their label. For example,
                // position 10 appends "0". Only position 11 deletes the last digit.
                if (position < 11 && position != 9)
                    codeInput.appendDigit(value);
                else if (position == 11)
                    codeInput.deleteDigit();
            }
        });

        // 安全碼輸入完成驗證
        codeInput.setOnInputFinishedListener(new SecurityCodeEditText.InputFinishedListener() {

            @Override
            public void onInputFinished(final String code) {

                // Captured so the asynchronous callbacks can check isFinishing and call setResult
                // and finish on this activity after the request returns.
                final SecurityCodeActivity activity = SecurityCodeActivity.this;
                JSONObject body = new JSONObject();
                try {
                    // Reads the shared mCode and mAccount from OkpayUtils. These are expected to
                    // be set before this screen opens; putOpt omits a key whose value is null.
                    body.putOpt("code", OkpayUtils.mCode);
                    body.putOpt("account", OkpayUtils.mAccount);
                    body.putOpt("sms_code", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // API設定
                String bstr = OkpayUtils.encodeParameters(body.toString());
                // The JSON body is encoded by OkpayUtils.encodeParameters and sent with the auth
                // header. The response is read only by its HTTP status, not by the BasicModel
                // body.
                String auth = OkpayUtils.getAuthHeader();
                APIClient.getInstance().create(UsersApi.class).getVerify(auth, bstr).enqueue(new Callback<BasicModel>() {
                    @Override
                    public void onResponse(Call<BasicModel> call, final Response<BasicModel> response) {

                        // 驗證成功
                        if ( response.raw().code() == 200 ) {
                            // Skips the dialog when the activity is already closing. Showing a
                            // dialog on a finishing activity can fail because its window is going
                            // away.
                            if (activity.isFinishing()) return;
                            AlertDialog.Builder builder = new AlertDialog.Builder(SecurityCodeActivity.this);
                            builder.setCancelable(false)
                                    .setMessage("已完成簡訊認證\n請重新設定付款密碼")
                                    .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The caller receives RESULT_OK only after the user
                                            // confirms this non-cancelable dialog.
                                            activity.setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                            builder.show();

                        } else {
                            // 驗證失敗，顯示alert並清空數字
                            AlertDialog.Builder builder = new AlertDialog.Builder(SecurityCodeActivity.this);
                            builder.setCancelable(false)
                                    .setMessage("驗證碼無效，請重新輸入")
                                    .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.show();
                            // Clears all four digit boxes and the first four characters of the
                            // backing text, so the next attempt starts again from the first box.
                            codeInput.digit1.setText("");
                            codeInput.digit2.setText("");
                            codeInput.digit3.setText("");
                            codeInput.digit4.setText("");
                            codeInput.text.delete(0, 4);
                        }
                    }

                    @Override
                    public void onFailure(Call<BasicModel> call, Throwable t) {

                        // On a network or transport failure, the OK button finishes the screen
                        // instead of letting the user retry.
                        if ( !activity.isFinishing() ) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SecurityCodeActivity.this);
                            builder.setCancelable(false)
                                    .setMessage("系統忙碌中，請稍後再試。")
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.finish();
                                        }
                                    });
                            builder.show();
                        }
                    }
                });
            }
        });

        titleView.setText("輸入驗證碼");
        // 設定重送驗證碼時間(60秒)
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                NumberFormat formatter = new DecimalFormat("00");
                // Whole seconds left, formatted to two digits. For example, 45200 ms gives 45 and
                // shows "45", and 8900 ms gives 8 and shows "08". The % 60 only matters past a
                // minute, which this 60-second timer does not reach.
                long milisecond = millisUntilFinished / 1000 % 60;

                timerView.setText(formatter.format(milisecond) + "秒後可再重新發送驗證碼");
            }

            @Override
            public void onFinish() {
                // Only touches the views if the screen is still open when the timer ends.
                if (!isFinishing()) {
                    // Setting the flags replaces all of the paint's flags with
                    // UNDERLINE_TEXT_FLAG, which styles the label as a link.
                    timerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    timerView.setText("重發驗證碼");
                    timerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final SecurityCodeActivity activity = SecurityCodeActivity.this;
                            // 取得account
                            OkpayUtils.mAccount = OkpayUtils.getSharedPreference(activity, "okpayaccount");

                            JSONObject body = new JSONObject();
                            // If no account is stored, the body stays an empty JSON object and is
                            // still sent.
                            if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
                                try {
                                    body.putOpt("code", OkpayUtils.mCode);
                                    body.putOpt("account", OkpayUtils.mAccount);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // API設定
                            String bstr = OkpayUtils.encodeParameters(body.toString());
                            String auth = OkpayUtils.getAuthHeader();
                            APIClient.getInstance().create(UsersApi.class).getForget(auth, bstr).enqueue(new Callback<BasicModel>() {
                                @Override
                                public void onResponse(Call<BasicModel> call, final Response<BasicModel> response) {

                                    // A 200 means the resend was accepted, so the old partial
                                    // entry is discarded.
                                    if ( response.raw().code() == 200 ) {
                                        // 重發成功，清空輸入並重新計時
                                        codeInput.digit1.setText("");
                                        codeInput.digit2.setText("");
                                        codeInput.digit3.setText("");
                                        codeInput.digit4.setText("");
                                        codeInput.text.delete(0, 4);
                                        // Removes the resend link so taps during the new countdown
                                        // do not trigger more resends. onFinish sets the listener
                                        // again.
                                        timerView.setOnClickListener(null);
                                        // Restarts the same timer object from the full 60 seconds.
                                        countDownTimer.start();

                                    } else {
                                        // Non-200 replies keep the resend link active and show the
                                        // error toast from OkpayUtils.
                                        OkpayUtils.showApiResponseErrorToast(activity, response);
                                    }
                                }

                                @Override
                                public void onFailure(Call<BasicModel> call, Throwable t) {
                                    OkpayUtils.showNetworkErrorAlert(activity);
                                 }
                            });
                        }
                    });
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so onTick and onFinish do not update views after the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
