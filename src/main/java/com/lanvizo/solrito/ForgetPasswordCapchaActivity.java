/*
 * Verifies a code sent during password recovery or email change; the mode string capchaType
 * decides both the labels shown and where a successful check leads. onCreate reads the target, a
 * phone number or email, from the "data" extra and an optional mode from "CAPCHA_TYPE". onResume
 * redraws the target and restarts the resend countdown. A send click passes the entered code and
 * mode to SMSCodeApiTool.verifySMSCode. The mobile_forget handler may switch the screen to
 * email_forget in place, so the same activity then checks a second code against the email. Resend
 * calls the inherited requestForgetPassword without a callback.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvizo.solrito.api.SMSCodeApiTool;
import com.lanvizo.solrito.api.model.BasicModel;

import app.auth.ResultHandler;
import app.callbacks.ForgetPasswordActivity2;
import app.solrito.util.AppUtils;

import com.google.gson.Gson;

public class ForgetPasswordCapchaActivity extends ForgetPasswordActivity2 {

    public EditText captchaInput;
    public TextView sendButton;
    public TextView resendButton;
    public TextView captchaTargetText;
    public TextView positionText;
    public TextView descText;
    public String target;
    /**
     * The send click handles mobile_forget, email_forget and email_modify. The value stays
     * mobile_forget unless the intent supplies CAPCHA_TYPE or the mobile check switches it.
     */
    public String capchaType = "mobile_forget"; //手機忘記密碼驗證碼,預設是手機 Default mobile forget

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_password_capcha);
        super.onCreate(savedInstanceState);
        captchaInput = findViewById(R.id.et_capcha);
        resendButton = findViewById(R.id.tv_resend);
        resendButton.setOnClickListener(this);
        sendButton = findViewById(R.id.tv_send);
        sendButton.setOnClickListener(this);
        // The button starts disabled, and the watcher below enables it once the code field holds
        // at least one character.
        sendButton.setEnabled(false);
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(s.length() != 0);
            }
        });
        captchaTargetText = findViewById(R.id.tv_captcha_phone);
        descText = findViewById(R.id.tv_desc);
        positionText = findViewById(R.id.tv_set_position1);
        target = getIntent().getStringExtra("data");
        if (getIntent().getStringExtra("CAPCHA_TYPE") != null) {
            capchaType = getIntent().getStringExtra("CAPCHA_TYPE");
            if ("email_modify".equals(capchaType)) {
                // Only email_modify retitles the toolbar; the other modes keep the base title.
                titleView.setText("驗證信箱");
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Because this runs on each resume, returning from the set-password screen clears the
        // entered code and restarts the resend countdown, with capchaType kept as it was.
        freshTargetView();
        resendButton.setEnabled(false);
        AppUtils.startResendCountdown(this, resendButton);
    }

    /**
     * Redraws the target line for the current mode. mobile_forget shows the phone label and the
     * description text; every other mode, email_modify included, shows the email label and hides
     * the description. Both branches underline the whole target and clear the code field. A null
     * target closes the screen instead.
     */
    public final void freshTargetView() {
        if (null != target) {
            if ("mobile_forget".equals(capchaType)) {//手機忘記密碼驗證碼
                SpannableString spannableString = new SpannableString(target);
                spannableString.setSpan(new UnderlineSpan(), 0, target.length(), 0);
                captchaTargetText.setText(spannableString);
                captchaInput.setText("");
                descText.setVisibility(View.VISIBLE);
                positionText.setText("手機號碼 : ");
            } else {//信箱忘記密碼驗證碼
                SpannableString spannableString = new SpannableString(target);
                spannableString.setSpan(new UnderlineSpan(), 0, target.length(), 0);
                captchaTargetText.setText(spannableString);
                captchaInput.setText("");
                descText.setVisibility(View.GONE);
                positionText.setText("信箱 : ");
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.equals(sendButton)) {
            showProgress();
            ResultHandler callback, callback1;
            String code = captchaInput.getEditableText().toString();
            if ("mobile_forget".equals(capchaType)) {
                // On a mobile_forget check the reply is parsed into BasicModel. mail_verify equal
                // to "N" goes straight to the set-password screen. Any other value, null included,
                // turns this screen into email verification for basicModel.email.
                callback = new ResultHandler() {
                    @Override
                    public void onChoose(String result) {
                        Gson gson = new Gson();
                        try {
                            //取得信箱會返回信箱參數
                            BasicModel basicModel = gson.fromJson(result, BasicModel.class);
                            if ("N".equals(basicModel.mail_verify)) {
                                Intent intent = new Intent();
                                // Forwards the original "data" extra, the value this screen was
                                // started with, not the current target.
                                intent.putExtra("data", getIntent().getStringExtra("data"));
                                intent.setClass(ForgetPasswordCapchaActivity.this, ForgetPasswordSetPasswordActivity.class);
                                startActivity(intent);
                            } else {
                                capchaType = "email_forget";
                                target = basicModel.email;
                                // Switching mode and target and then redrawing keeps this activity
                                // open, so the next send click takes the email_forget branch.
                                freshTargetView();
                            }

                        } catch (Exception e) {
                            // Parse failures are only printed, and the screen is left as it was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onReset() {

                    }
                };
                SMSCodeApiTool.verifySMSCode(this, code, null, capchaType, callback);
            } else if ("email_forget".equals(capchaType)) {
                callback1 = new ResultHandler() {
                    @Override
                    public void onChoose(String result) {
                        try {
                            Intent intent = new Intent();
                            // getIntent still holds the first "data" value, so the set-password
                            // screen receives that value even though target now holds the email.
                            intent.putExtra("data", getIntent().getStringExtra("data"));
                            intent.setClass(ForgetPasswordCapchaActivity.this, ForgetPasswordSetPasswordActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onReset() {

                    }
                };
                SMSCodeApiTool.verifySMSCode(this, code, null, capchaType, callback1);
            } else if ("email_modify".equals(capchaType)) {
                callback1 = new ResultHandler() {
                    @Override
                    public void onChoose(String result) {
                        try {
                            // Reuses the incoming intent as the result and adds the verified
                            // address under UPDATE_EMAIL, so the caller also gets back the extras
                            // it sent.
                            Intent intent = getIntent();
                            intent.putExtra("UPDATE_EMAIL", target);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onReset() {

                    }
                };
                SMSCodeApiTool.verifySMSCode(this, code, null, capchaType, callback1);
            }
        } else if (v.equals(resendButton)) {
            // No callback is passed, so the resend reply is not handled here. The button is then
            // disabled and handed to AppUtils.startResendCountdown, the same sequence onResume
            // uses.
            requestForgetPassword(null);
            resendButton.setEnabled(false);
            AppUtils.startResendCountdown(this, resendButton);
        }
    }

}
