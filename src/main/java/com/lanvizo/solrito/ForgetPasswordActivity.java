/*
 * Asks for a cellphone number and requests a password-reset message for it. The send control is
 * enabled only while the input holds exactly 10 characters, so 9 or 11 characters leave it
 * disabled. A send click stores the number in AppUtils.account, then calls the inherited
 * requestForgetPassword with a ForgetPasswordCallback. A tap on the container hides the soft
 * keyboard.
 */
package com.lanvizo.solrito;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.ForgetPasswordActivity2;
import app.callbacks.ForgetPasswordCallback;

import app.solrito.util.AppUtils;

public class ForgetPasswordActivity extends ForgetPasswordActivity2 {
    public EditText cellphoneInput;
    public TextView sendButton;
    public LinearLayout container;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_password);
        super.onCreate(savedInstanceState);

        cellphoneInput = findViewById(R.id.et_cellphone);
        sendButton = findViewById(R.id.tv_send);
        sendButton.setOnClickListener(this);
        cellphoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(s.length() == 10);
            }
        });
        container = findViewById(R.id.ll_container);
        container.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, before the send and container branches are
        // checked.
        super.onClick(v);

        if (v.equals(sendButton)) {
            showProgress();

            // The number goes into the static AppUtils.account, which is shared with the rest of
            // the app rather than kept on this screen.
            AppUtils.account = cellphoneInput.getEditableText().toString();
            //發送簡訊
            requestForgetPassword(new ForgetPasswordCallback(this));
        } else if (v.equals(container)) { // 隱藏鍵盤
            View view = getCurrentFocus();
            // Only a focused view gives a window token to close the keyboard with; with nothing
            // focused the tap does nothing.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
        }
    }
}
