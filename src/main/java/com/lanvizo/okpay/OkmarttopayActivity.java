/*
 * Demo launcher: two buttons send the typed account and FCM token into the two hubs, each under
 * its own request code. OkpayhubActivity gets a page choice, and OkmallhubActivity gets fixed
 * sample payment fields. onActivityResult tells the launches apart by request code; for the OKPay
 * launch it shows a duplicate-login toast when the hub returned OK, or when it was cancelled after
 * the shared LOGOUT preference was set to Logout.
 */
package com.lanvizo.okpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvizo.okpay.utils.OkpayUtils;

public class OkmarttopayActivity extends AppCompatActivity {

    /**
     * These request codes separate the two launches in onActivityResult; OkpayhubActivity's own
     * 1001 code applies only to its child launch.
     */
    private final int loginRequestCode = 1001;
    private final int mallRequestCode = 1002;

    private EditText accountInput, fcmTokenInput;
    private RadioGroup pageGroup;
    private Button payButton, mallPayButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_okmarttopay);

        accountInput = (EditText) findViewById(R.id.editAccount);
        fcmTokenInput = (EditText) findViewById(R.id.editFCMToken);
        pageGroup = (RadioGroup) findViewById(R.id.rgWhichPage);
        payButton = (Button) findViewById(R.id.btnOKPay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If neither radio button is checked no Page extra is put, and OkpayhubActivity's
                // empty Page default makes it finish at once.
                int inputPage = pageGroup.getCheckedRadioButtonId();
                Bundle bundle = new Bundle();
                String page = "";
                Intent intent = new Intent(OkmarttopayActivity.this, OkpayhubActivity.class);
                if (inputPage == R.id.rbMainPage) {
                    page = "Main";
                    bundle.putString("Page", page);
                } else if (inputPage == R.id.rbWidgetPage) {
                    page = "Barcode";
                    bundle.putString("Page", page);
                }
                bundle.putString("Account", accountInput.getText().toString());
                bundle.putString("FCMToken", fcmTokenInput.getText().toString());
                intent.putExtras(bundle);
                startActivityForResult(intent, loginRequestCode);
            }
        });

        mallPayButton = (Button) findViewById(R.id.btnmalltoOKPay);
        mallPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(OkmarttopayActivity.this, OkmallhubActivity.class);
                bundle.putString("Account", accountInput.getText().toString());
                bundle.putString("FCMToken", fcmTokenInput.getText().toString());
                // Fixed sample values; OkmallhubActivity copies them to preferences and uses
                // PaymentId as ECOrderNo.
                bundle.putString("PaymentId", "123456789");
                bundle.putString("StoreName", "Demo Store");
                bundle.putString("Amount", "100");
                intent.putExtras(bundle);
                startActivityForResult(intent, mallRequestCode);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The hub sets LOGOUT to Login on every start and to Logout only on its relogin path, so
        // the cancelled branch toasts only after that path has run.
        if (requestCode == loginRequestCode) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(OkmarttopayActivity.this, "重複登入", Toast.LENGTH_LONG).show();
            } else if (resultCode == RESULT_CANCELED && OkpayUtils.getSharedPreference(this, "LOGOUT").equals("Logout")) {
                Toast.makeText(OkmarttopayActivity.this, "重複登入", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == mallRequestCode) {
            // OkmallhubActivity finishes without setResult, so its result arrives as
            // RESULT_CANCELED and the outcome is kept in the preference keys named here.
            if (resultCode == RESULT_CANCELED) {
                OkpayUtils.getSharedPreference(this, "LOGOUT");
                OkpayUtils.getSharedPreference(this, "ReturnCode");
                OkpayUtils.getSharedPreference(this, "ReturnMsg");
                OkpayUtils.getSharedPreference(this, "ServiceTradeNo");
                OkpayUtils.getSharedPreference(this, "CardNo");
                OkpayUtils.getSharedPreference(this, "Account");
                OkpayUtils.getSharedPreference(this, "Amount");
                OkpayUtils.getSharedPreference(this, "ECOrderNo");
                OkpayUtils.getSharedPreference(this, "CardToken");
                OkpayUtils.getSharedPreference(this, "PayTime");
            }
        }
    }
}
