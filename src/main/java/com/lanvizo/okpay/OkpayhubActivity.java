/*
 * Routes an OKPay launch. On a normal start it stores the account and FCM token, opens the main or
 * barcode screen named by the Page extra, and finishes when that screen returns OK or cancelled.
 * With RELOGIN true it opens nothing and finishes, first setting LOGOUT to Logout unless the
 * finish extra is also true.
 */
package com.lanvizo.okpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvizo.okpay.utils.OkpayUtils;

public class OkpayhubActivity extends AppCompatActivity {

    private String account = "";
	private String fcmToken = "";
    private String page = "";

	private final int loginRequestCode = 1001;

    private boolean relogin = false;
    private boolean finishFlag = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == loginRequestCode) {
            if (resultCode == RESULT_OK) {
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // LOGOUT is reset to Login on every start, so only the relogin branch below leaves Logout
        // for the launcher to read.
        OkpayUtils.setSharedPreference(this,"LOGOUT", "Login");
        OkpayUtils.setSharedPreference(this,"Shortcut", "notShortcut");

        Bundle b = getIntent().getExtras();
        relogin = b.getBoolean("RELOGIN", false);
        finishFlag = b.getBoolean("finish", false);
        if (relogin == false) {
            account = b.getString("Account");
            fcmToken = b.getString("FCMToken");
            page = b.getString("Page", "");
            OkpayUtils.setSharedPreference(this, "okpayaccount", account);
            OkpayUtils.setSharedPreference(this, "okpayfcm_token", fcmToken);
            OkpayUtils.mOPAccount = account;
            Intent intent = new Intent();
            // An unknown or missing Page finishes the activity immediately without launching
            // anything.
            switch (page) {
                case "Main":
                    intent.setClass(OkpayhubActivity.this, OKpayMainActivity.class);
                    break;
                case "Barcode":
                    intent.setClass(OkpayhubActivity.this, OKpayBarcodeActivity.class);
                    break;
                default:
                    finish();
                    return;
            }
            startActivityForResult(intent, loginRequestCode);
        } else {
            if (finishFlag == true) {
                finish();
            } else {
                OkpayUtils.setSharedPreference(this, "LOGOUT", "Logout");
                finish();
            }
        }
	}
}
