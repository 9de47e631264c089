/*
 * Lets the user enter a mobile invoice carrier code and, once it passes a format check, binds it
 * through the inherited patchInvoiceCarrier. The input is kept starting with a slash, and
 * validation runs on each tap of the send button.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvizo.okpay.InvoiceCarrierActivity;

import org.OpenUDID.OpenUDID_manager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BarcodeLoginActivity extends InvoiceCarrierActivity {
    public EditText phoneInput;
    public TextView sendButton;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        //get device Id
        // A stored device id is reused. Only when none is stored is one made.
        OpenUDID_manager.sync(BarcodeLoginActivity.this);

        setContentView(R.layout.activity_barcode_login);

        super.onCreate(savedInstanceState);
        titleView.setText("發票載具綁定");


        phoneInput = findViewById(R.id.et_cellphone);
        phoneInput.requestFocus();

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 輸入框清空時補回開頭的 "/"
                if (phoneInput.getEditableText().toString().equals("")) {
                    phoneInput.setText("/");
                    // Moves the cursor past the slash so typing continues after it. The
                    // onTextChanged call that setText triggers sees "/" and does nothing, so there
                    // is no loop.
                    phoneInput.setSelection(phoneInput.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        sendButton = findViewById(R.id.tv_send);
        sendButton.setOnClickListener(this);
    }

    public int clickCount = 0;

    @Override
    public void onClick(View v) {

        super.onClick(v);
        if (v.equals(sendButton)) {
            // Uppercased first, so lowercase letters pass the check and are sent in upper case.
            String str = phoneInput.getEditableText().toString().toUpperCase();
            ++clickCount;
            // Accepts a slash plus exactly seven digits, capital letters, dots, hyphens or plus
            // signs. For example, "/ab1.2-+" becomes "/AB1.2-+" and matches, while "/AB12" fails
            // on length.
            Pattern pattern = Pattern.compile("^/[\\dA-Z\\.\\-\\+]{7}$");
            Matcher m = pattern.matcher(str);
            if (m.matches()) {
                patchInvoiceCarrier(str);
            } else {
                Toast.makeText(this, "手機條碼格式錯誤，請重新輸入", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
