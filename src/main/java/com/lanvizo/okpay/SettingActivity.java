/*
 * Shows the notification subscription switch from the cached user profile and saves each toggle as
 * "y" or "n" through SetAdditionApiTool.patchSetAddition. The switch is disabled while a request
 * is pending. A failed request flips the switch back, with revertingSwitch set so that the
 * listener does not send that change again.
 */
package com.lanvizo.okpay;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.lanvizo.okpay.api.SetAdditionApiTool;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends TitleBarActivity {

    private Switch notificationSwitch;
    /**
     * True only during the programmatic rollback in onFailure, so onCheckedChanged skips saving
     * that change.
     */
    private boolean revertingSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        super.onCreate(savedInstanceState);

        titleText.setText("基本設定");

        notificationSwitch = findViewById(R.id.sw_notofication);
        String y_n = OkpayUtils.mUserProfile.subscribe_notification;

        // A null value or one containing "y" starts checked; anything else, such as "n", starts
        // unchecked. This runs before the listener is attached, so the initial state is not sent.
        notificationSwitch.setChecked(y_n != null && !y_n.contains("y") ? false : true);
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!revertingSwitch) {
                    saveSubscription(b);
                }
            }
        });
    }

    private void saveSubscription(final boolean isChecked) {

        JSONObject payload = new JSONObject();
        try {
            payload.put("account", OkpayUtils.mAccount);
            payload.put("code", OkpayUtils.mCode);
            payload.put("subscribe_notification", isChecked ? "y" : "n");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgressDialog();
        // Disabling the switch keeps a second toggle from being sent while this one is pending;
        // each callback re-enables it.
        notificationSwitch.setEnabled(false);

        SetAdditionApiTool.patchSetAddition(this, payload.toString(), new ResultCallback() {
            @Override
            public void onConfirm() {
                dismissProgressDialog();
                notificationSwitch.setEnabled(true);
                // The cached profile is only updated on confirm, from the switch's current
                // position. onSuccess just re-enables the switch; onFailure also restores its
                // previous position.
                String notification = notificationSwitch.isChecked() ? "y" : "n";
                OkpayUtils.mUserProfile.subscribe_notification = notification;
            }

            @Override
            public void onSuccess(String response) {
                dismissProgressDialog();
                notificationSwitch.setEnabled(true);
            }

            @Override
            public void onFailure() {
                dismissProgressDialog();
                notificationSwitch.setEnabled(true);
                // Restores the position from before the toggle, since isChecked holds the new
                // value that failed to save.
                revertingSwitch = true;
                notificationSwitch.setChecked(!isChecked);
                revertingSwitch = false;
            }
        });
    }
}
