/*
 * Screen for changing the password. onCreate wires the send button to this activity's onClick. On
 * a send tap, OkpayUtils.checkPassword validates the two entries; only if it passes are the
 * progress dialog shown and PasswordApiTool.setPassword called with both values. onConfirm
 * dismisses the dialog and closes the screen, while onFailure only dismisses the dialog.
 */
package com.lanvizo.okpay;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvizo.okpay.api.PasswordApiTool;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

public class UpdatePasswordActivity extends TitleBarActivity {
    private TextView sendButton;
    private EditText passwordInput;
    private EditText passwordCheckInput;

    @Override
    public void onClick(View v) {
        // super.onClick runs for every click before the send check, so the base class's click
        // handling is kept.
        super.onClick(v);

        /* 點選送出 */
        if (v.equals(sendButton)) {
            // Both fields are read again for the request, so the text sent is the text that was
            // just validated.
            if (OkpayUtils.checkPassword(this, passwordInput.getEditableText().toString(), passwordCheckInput.getEditableText().toString())) {
                showProgressDialog();
                PasswordApiTool.setPassword(this, passwordInput.getEditableText().toString(), passwordCheckInput.getEditableText().toString(), new ResultCallback() {
                    @Override
                    public void onSuccess(String message) {

                    }

                    @Override
                    public void onConfirm() {
                        UpdatePasswordActivity.this.dismissProgressDialog();
                        UpdatePasswordActivity.this.finish();
                    }

                    @Override
                    public void onFailure() {
                        UpdatePasswordActivity.this.dismissProgressDialog();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_password);

        super.onCreate(savedInstanceState);

        titleText.setText("修改密碼");

        sendButton = findViewById(R.id.tv_send);
        passwordInput = findViewById(R.id.et_password);
        passwordCheckInput = findViewById(R.id.et_password_check);

        sendButton.setOnClickListener(this);
    }
}
