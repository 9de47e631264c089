/*
 * Runs a screen where the user types an SMS code on a custom keypad, then verifies it with the
 * server. When the code input reports it is complete, the activity sends the code, the account and
 * the SMS code through `UsersApi.getVerify`. An HTTP 200 response ends the screen with RESULT_OK
 * once the user confirms. A 60-second countdown runs alongside. When it ends, the timer text turns
 * into an underlined resend link that calls `getForget` and, on success, restarts the countdown.
 * Both requests read the static `OkpayUtils.mCode` and `mAccount`, and each request shows the
 * progress dialog before it is sent and dismisses it in every callback.
 */
package com.lanvizo.okpay.okmall;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvizo.okpay.R;
import com.lanvizo.okpay.TitleBarActivity;
import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.callback.ProgressDialogFragment;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.lanvizo.okpay.widget.OKpayKeyboard;
import com.lanvizo.okpay.widget.SecurityCodeEditText;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OKmallSecurityCodeActivity extends TitleBarActivity {

    private ImageButton backButton6;
    private ProgressDialogFragment progressDialog3;
    private SecurityCodeEditText codeInput;
    private OKpayKeyboard keyboard;
    private CountDownTimer countDownTimer;
    public TextView titleView;
    private TextView timerText;

    /**
     * Twelve labels for a 3x4 keypad, read by position. Positions 9 and 11 have blank labels, and
     * the keyboard listener below treats position 11 as delete and ignores position 9.
     */
    private final String[] keys = {
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "", "0", ""
    };

    /**
     * Looks up the dialog by the tag "progressdialog" first, so a second call while one is already
     * showing adds nothing. An IllegalStateException from the fragment transaction is logged and
     * swallowed rather than crashing the callback that asked for the dialog.
     */
    @Override
    public final void showProgressDialog() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            progressDialog3 = ProgressDialogFragment.getInstance();
            Fragment frag = fm.findFragmentByTag("progressdialog");

            if (frag == null) {
                progressDialog3.show(fm, "progressdialog");
                // Commits the show right away, so a tag lookup made soon after (for example by
                // `dismissProgressDialog`) can already find the fragment.
                fm.executePendingTransactions();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the dialog by the same tag used in `showProgressDialog`, so it does nothing when none
     * is showing. Dismissing while allowing state loss lets it run from a network callback after
     * the activity's state has been saved.
     */
    @Override
    public final void dismissProgressDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = fm.findFragmentByTag("progressdialog");

        if (frag != null) {
            ((ProgressDialogFragment)frag).dismissAllowingStateLoss();
        }
    }
    /**
     * Cancels the countdown so `onTick` and `onFinish` stop touching this activity's views after
     * it is destroyed.
     */
    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_okmall_security_code);

        setContentView(R.layout.activity_okmall_security_code);

        codeInput = findViewById(R.id.SecurityCodeEt);
        keyboard = findViewById(R.id.KeyboardView);
        timerText = findViewById(R.id.tv_securityTimer);
        titleView = findViewById(R.id.security_title);
        backButton6 = findViewById(R.id.security_ibtn_back);

        backButton6.setOnClickListener(view -> onBackPressed());

        // The keyboard gets the labels before its click listener is set. The listener receives
        // both the key position and the label text.
        keyboard.setKeyboardKeys(keys);
        keyboard.setOnClickKeyboardListener((position, title) -> {
            // Positions 0-8 append "1"-"9" and position 10 appends "0". Position 9 falls through
            // both branches and does nothing, and position 11 removes the last digit.
            if (position < 11 && position != 9) {
                codeInput.appendDigit(title);
            } else if (position == 11) {
                codeInput.deleteDigit();
            }
        });

        // Fires with the completed code. The verify request is built here from the shared static
        // account data plus this code.
        codeInput.setOnInputFinishedListener(smsCode -> {
            showProgressDialog();
            final Activity activity = this;

            JSONObject jsonObject = new JSONObject();
            try {
                // `putOpt` skips a key whose value is null, so a missing `mCode` or `mAccount` is
                // left out of the payload instead of raising an error.
                jsonObject.putOpt("code", OkpayUtils.mCode);
                jsonObject.putOpt("account",  OkpayUtils.mAccount);
                jsonObject.putOpt("sms_code",  smsCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON payload is sent as one encoded string, together with the auth header from
            // `OkpayUtils`.
            String encodeInfo = OkpayUtils.encodeParameters(jsonObject.toString());
            String auth = OkpayUtils.getAuthHeader();
            UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);

            Call<BasicModel> basicModelApiCall = usersApi.getVerify(auth, encodeInfo);
            basicModelApiCall.enqueue(new Callback<BasicModel>() {
                @Override
                public void onFailure(Call<BasicModel> call, Throwable throwable) {
                    dismissProgressDialog();
                    // Shows no dialog when the activity is already closing, since there is no
                    // screen left to attach it to.
                    if (!activity.isFinishing()) {
                        // A failed call is reported as a busy server when a network is available,
                        // and as a connectivity problem otherwise.
                        if (NetworkInfoTool.Isnetwork(OKmallSecurityCodeActivity.this)) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OKmallSecurityCodeActivity.this);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setMessage("系統忙碌中，請稍後再試。");
                            alertDialogBuilder.setPositiveButton("確定", (dialog, id) -> {
                                // Empties the four digit boxes and deletes the first four
                                // characters of the backing text, so the user can type a fresh
                                // code after closing the dialog.
                                codeInput.digit1.setText("");
                                codeInput.digit2.setText("");
                                codeInput.digit3.setText("");
                                codeInput.digit4.setText("");
                                codeInput.text.delete(0, 4);
                                dialog.cancel();
                            });
                            alertDialogBuilder.show();
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OKmallSecurityCodeActivity.this);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setMessage("目前無網路連線，請檢查網路連線狀態");
                            alertDialogBuilder.setPositiveButton("確定", (dialog, id) -> {
                                codeInput.digit1.setText("");
                                codeInput.digit2.setText("");
                                codeInput.digit3.setText("");
                                codeInput.digit4.setText("");
                                codeInput.text.delete(0, 4);
                                dialog.cancel();
                            });
                            alertDialogBuilder.show();
                        }
                    }
                }

                @Override
                public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                    dismissProgressDialog();
                    if (activity.isFinishing()) return;
                    int statusCode = response.code();
                    // Any status other than 200, including other 2xx codes, is reported as an
                    // invalid code.
                    if (statusCode == 200) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OKmallSecurityCodeActivity.this);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage("已完成簡訊認證\n請重新設定付款密碼");

                        alertDialogBuilder.setNegativeButton("確定", (dialog, id) -> {
                            // RESULT_OK tells the calling screen that verification passed, and the
                            // activity closes only after the user taps the button.
                            OKmallSecurityCodeActivity.this.setResult(RESULT_OK);
                            finish();
                        });
                        alertDialogBuilder.show();
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OKmallSecurityCodeActivity.this);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage("驗證碼無效，請重新輸入");
                        alertDialogBuilder.setNegativeButton("確定", (dialog, id) -> dialog.cancel());
                        alertDialogBuilder.show();

                        // The input is cleared right away while the dialog is still shown, unlike
                        // the failure path, which clears it from the button handler.
                        codeInput.digit1.setText("");
                        codeInput.digit2.setText("");
                        codeInput.digit3.setText("");
                        codeInput.digit4.setText("");
                        codeInput.text.delete(0, 4);
                    }
                }
            });

        });

//標題
        titleView.setText("輸入驗證碼");

// 倒數計時
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                NumberFormat f = new DecimalFormat("00");
                // Whole seconds left, wrapped into 0-59 and padded by the "00" format. For
                // example, 59,400 ms gives 59 and shows "59", and 5,900 ms gives 5 and shows "05".
                long sec = (millisUntilFinished / 1000) % 60;
                timerText.setText(f.format(sec) + "秒後可再重新發送驗證碼");
            }

            @Override
            public void onFinish() {
                // Skips turning the text into a link when the countdown ends while the activity is
                // closing.
                if(!isFinishing()){
                // `setFlags` replaces the whole paint flag set with the underline flag alone. A
                // successful resend later clears just that bit.
                timerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                timerText.setText("重發驗證碼");
                timerText.setOnClickListener(view -> {
                    showProgressDialog();

                    final Activity activity = OKmallSecurityCodeActivity.this;
                    // Reloads the account from the "okpayaccount" preference into the shared
                    // static field, so later verify requests also use the refreshed value.
                    OkpayUtils.mAccount =  OkpayUtils.getSharedPreference(OKmallSecurityCodeActivity.this, "okpayaccount");
                    JSONObject jsonObject2 = new JSONObject();
                    // With an empty account, neither field is added and an empty JSON object is
                    // encoded and sent.
                    if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
                        try {
                            jsonObject2.putOpt("code", OkpayUtils.mCode);
                            jsonObject2.putOpt("account",  OkpayUtils.mAccount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String encodeInfo2 = OkpayUtils.encodeParameters(jsonObject2.toString());
                    // Resend uses the `getForget` endpoint with the same encoding and auth header
                    // as verification.
                    final Call<BasicModel> model =  APIClient.getInstance().create(UsersApi.class)
                            .getForget(OkpayUtils.getAuthHeader(), encodeInfo2);
                    model.enqueue(new Callback<BasicModel>() {
                        @Override
                        public void onFailure(Call<BasicModel> call, Throwable throwable) {
                            dismissProgressDialog();
                            // Same busy-versus-offline handling as the verify failure path, and it
                            // also clears the code input when the user closes the dialog.
                            if (!activity.isFinishing()) {
                                if (NetworkInfoTool.Isnetwork(OKmallSecurityCodeActivity.this)) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OKmallSecurityCodeActivity.this);
                                    alertDialogBuilder.setCancelable(false);
                                    alertDialogBuilder.setMessage("系統忙碌中，請稍後再試。");
                                    alertDialogBuilder.setPositiveButton("確定", (dialog, id) -> {
                                        codeInput.digit1.setText("");
                                        codeInput.digit2.setText("");
                                        codeInput.digit3.setText("");
                                        codeInput.digit4.setText("");
                                        codeInput.text.delete(0, 4);
                                        dialog.cancel();
                                    });
                                    alertDialogBuilder.show();
                                } else {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OKmallSecurityCodeActivity.this);
                                    alertDialogBuilder.setCancelable(false);
                                    alertDialogBuilder.setMessage("目前無網路連線，請檢查網路連線狀態");
                                    alertDialogBuilder.setPositiveButton("確定", (dialog, id) -> {
                                        codeInput.digit1.setText("");
                                        codeInput.digit2.setText("");
                                        codeInput.digit3.setText("");
                                        codeInput.digit4.setText("");
                                        codeInput.text.delete(0, 4);
                                        dialog.cancel();
                                    });
                                    alertDialogBuilder.show();
                                }
                            }
                        }

                        @Override
                        public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                            // Unlike the verify callback, this one does not check whether the
                            // activity is finishing before it updates views.
                            dismissProgressDialog();
                            int statusCode = response.code();
                            // Clears the old code, removes the click listener and the underline,
                            // then restarts the same timer. Its `onTick` overwrites the link text,
                            // so resend is blocked for another 60 seconds.
                            if (statusCode == 200) {
                                codeInput.digit1.setText("");
                                codeInput.digit2.setText("");
                                codeInput.digit3.setText("");
                                codeInput.digit4.setText("");
                                codeInput.text.delete(0, 4);
                                timerText.setOnClickListener(null);
                                timerText.setPaintFlags(timerText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                                countDownTimer.start();
                            } else {
                                // A rejected resend only shows a toast. The timer text stays an
                                // active, underlined resend link, so the user can try again.
                                OkpayUtils.showApiResponseErrorToast(OKmallSecurityCodeActivity.this,response);
                            }
                        }
                    });


                });
            }
            }
        }.start();



    }

}
