/*
 * Invoice-carrier screen. Its barcode row opens either the barcode login screen or the barcode
 * logout screen, depending on whether the shared profile already holds a carrier. Its function row
 * shows progress and fetches the user profile through ProfileApiTool, with an
 * InvoiceCarrierCallback bound to this screen. Two result launchers are registered in an instance
 * initializer. The email launcher takes an OK result that carries data and verifies the returned
 * email through SMSCodeApiTool.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.lanvizo.solrito.api.ProfileApiTool;
import com.lanvizo.solrito.api.SMSCodeApiTool;
import com.lanvizo.solrito.api.model.Profile;

import app.callbacks.BaseToolbarActivity;
import app.callbacks.InvoiceCarrierCallback;
import app.solrito.util.AppUtils;

public class InvoiceCarrierListActivity extends BaseToolbarActivity {
    public Profile profile;

    public ActivityResultLauncher<Intent> emailUpdateLauncher;
    public ActivityResultLauncher<Intent> profileUpdateLauncher;

    {
        // Registration happens while the activity is being constructed. AndroidX requires
        // registerForActivityResult to be called before the activity reaches STARTED.
        emailUpdateLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new EmailCheckCallback(this) {
            @Override
            public final void onActivityResult(ActivityResult result) {
                // A cancelled result, or an OK result without an Intent, ends here and nothing is
                // sent.
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        String email = intent.getStringExtra("UPDATE_EMAIL");
                        // Passes this EmailCheckCallback, not the activity, so
                        // InvoiceCarrierEmailCallback reaches the screen through its activity
                        // field.
                        SMSCodeApiTool.emailVerify(InvoiceCarrierListActivity.this, null, email, new InvoiceCarrierEmailCallback(this, email));
                    }
                }
            }
        });
        profileUpdateLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    InvoiceCarrierListActivity.this.getIntent().getStringExtra("UPDATE_EMAIL");
                }
            }
        });
    }

    /**
     * The email result's callback; InvoiceCarrierEmailCallback reaches this screen through it.
     */
    public abstract static class EmailCheckCallback implements ActivityResultCallback<ActivityResult> {
        /**
         * Set once from the constructor and read by subclasses, including the anonymous email
         * callback above.
         */
        public final InvoiceCarrierListActivity activity;

        EmailCheckCallback(InvoiceCarrierListActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
    public static final int DEFAULT_VALUE3 = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // titleView is inherited from BaseToolbarActivity. The layout is set before super.onCreate
        // and before titleView is used below.
        setContentView(R.layout.activity_invoice_carrier_list);
        super.onCreate(savedInstanceState);
        titleView.setText("發票載具");
        findViewById(R.id.rl_barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // isEmpty is true for both null and "". Either way, with no carrier saved the
                // login screen opens. A saved carrier is passed under "data" to the logout screen
                // instead.
                if (TextUtils.isEmpty(AppUtils.profile.invoice_carrier)) {
                    intent.setClass(InvoiceCarrierListActivity.this, BarcodeLoginActivity.class);

                } else {
                    intent.putExtra("data", AppUtils.profile.invoice_carrier);
                    intent.setClass(InvoiceCarrierListActivity.this, BarcodeLogoutActivity.class);

                }
                startActivity(intent);
            }
        });
        findViewById(R.id.rl_function_barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is shown before the asynchronous profile request. Nothing in this
                // screen hides it again.
                showProgress();
                ProfileApiTool.getUserProfileData(InvoiceCarrierListActivity.this, new InvoiceCarrierCallback(InvoiceCarrierListActivity.this));
            }
        });
    }
}
