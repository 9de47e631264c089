/*
 * Lets the user choose a new password at the end of password recovery and then signs in with it.
 * The account comes from the "data" extra set by the captcha screen. A submit click checks both
 * fields with AppUtils.validatePassword and sends them through PasswordApiTool.setPassword. Only
 * the onCancel path of that call goes on to LoginApiTool.callLogin, and only the login's onCancel
 * path opens MainActivity in a fresh task.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvizo.solrito.api.LoginApiTool;
import com.lanvizo.solrito.api.PasswordApiTool;

import app.auth.ResultHandler;
import app.callbacks.ForgetPasswordActivity2;
import app.solrito.util.AppUtils;

public class ForgetPasswordSetPasswordActivity extends ForgetPasswordActivity2 {
    public EditText passwordInput;
    public EditText passwordCheckInput;
    public TextView submitButton;
    public String account;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_password_set_password);
        super.onCreate(savedInstanceState);
        passwordInput = findViewById(R.id.et_password);
        passwordCheckInput = findViewById(R.id.et_password_check);
        submitButton = findViewById(R.id.tv_send);
        submitButton.setOnClickListener(this);
        account = getIntent().getStringExtra("data");
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        if (v.equals(submitButton)) {
            // Nothing is sent and no progress is shown unless validatePassword accepts the two
            // entries.
            if (AppUtils.validatePassword(this, passwordInput.getEditableText().toString(), passwordCheckInput.getEditableText().toString())) {
                showProgress();
                PasswordApiTool.setPassword(this, passwordInput.getEditableText().toString(), passwordCheckInput.getEditableText().toString(), new ResultHandler() {
                    @Override
                    public void onChoose(String result) {
                        // onChoose and onReset only hide the progress, leaving the user on this
                        // screen.
                        dismissProgress();
                    }

                    @Override
                    public void onCancel() {
                        // The password is read from the field again here, so the login uses
                        // whatever the field holds when the reply arrives.
                        LoginApiTool.callLogin(ForgetPasswordSetPasswordActivity.this, account, passwordInput.getEditableText().toString(), new ResultHandler() {
                            @Override
                            public void onChoose(String result) {

                            }

                            @Override
                            public void onCancel() {
                                Intent intent = new Intent();
                                // NEW_TASK with CLEAR_TASK drops every activity in the task, so
                                // Back from MainActivity cannot return to the recovery screens.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.setClass(ForgetPasswordSetPasswordActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onReset() {

                            }
                        });
                    }

                    @Override
                    public void onReset() {
                        dismissProgress();
                    }
                });
            }
        }
    }
}
