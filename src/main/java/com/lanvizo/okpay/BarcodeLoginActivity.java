/*
 * Reads a mobile barcode from the text field and, when it matches the expected format, hands it to
 * the inherited updateInvoiceCarrier; otherwise it shows a format-error toast. The send button
 * uses this activity as its click listener, and onClick first passes every click to the parent.
 */
package com.lanvizo.okpay;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.regex.Pattern;

public class BarcodeLoginActivity extends InvoiceCarrierActivity {

    private EditText cellphoneInput;
    private TextView sendButton;
    private int clickCount = 0;

    @Override
    public void onClick(View v) {

        super.onClick(v);

        if (v.equals(sendButton)) {

            String cellphone = cellphoneInput.getEditableText().toString();
            long ts = Calendar.getInstance().getTimeInMillis();

            clickCount++;

            // Needs a slash followed by exactly seven ASCII letters or digits, eight characters in
            // all. "/AB12C34" passes, while "AB12C345" and "/ab-1234" fail. Input is not trimmed,
            // so a trailing space also fails.
            if (Pattern.compile("^\\/[a-zA-Z0-9]{7}$").matcher(cellphone).matches()) {
                updateInvoiceCarrier(cellphone);
            } else
                Toast.makeText(BarcodeLoginActivity.this, "手機條碼格式錯誤，請重新輸入", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_barcode_login);
        super.onCreate(savedInstanceState);

        titleText.setText("發票載具綁定");

        cellphoneInput = (EditText) findViewById(R.id.et_cellphone);
        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setOnClickListener(this);
    }
}
