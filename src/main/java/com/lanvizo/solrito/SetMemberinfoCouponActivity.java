/*
 * Lets the user pick one of two radio options, gift or coupon, and sends the choice as a task 4
 * patch through SetAdditionApiTool. The radio listeners keep the two buttons mutually exclusive
 * and store the choice in selectedType, which alone decides whether send is enabled. After the
 * reward dialog is confirmed, the account is saved as a preference, a reload broadcast is sent and
 * the activity finishes without opening another screen.
 */
package com.lanvizo.solrito;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import app.auth.ResultHandler;
import app.callbacks.SkipProfileActivity;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.SetAdditionApiTool;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMemberinfoCouponActivity extends SkipProfileActivity {

    public TextView sendButton;
    public RadioButton giftRadio, couponRadio;
    /**
     * Empty until a radio is checked, then "1" for gift or "2" for coupon; unchecking never clears
     * it.
     */
    public String selectedType = "";
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_memberinfo_coupon);
        super.onCreate(savedInstanceState);
        titleView.setText("選擇優惠種類");
        Intent pushIntent = this.getIntent();
        // The back button stays visible only when the starting intent carries a data extra;
        // SetMemberinfoLocationActivity starts this screen without extras, so in that flow it is
        // hidden.
        if (pushIntent.hasExtra("data") == false) {
            backButton.setVisibility(View.INVISIBLE);
        }
        sendButton = (TextView) findViewById(R.id.tv_send);
        giftRadio = (RadioButton) findViewById(R.id.rbtn_gift);
        couponRadio = (RadioButton)  findViewById(R.id.rbtn_coupon);
        // The radios are paired by hand: checking one unchecks the other, which fires the other's
        // listener with false, and that path only re-runs updateSendState.
        giftRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    couponRadio.setChecked(false);
                    selectedType = "1";
                }
                updateSendState();
            }
        });
        couponRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    giftRadio.setChecked(false);
                    selectedType = "2";
                }
                updateSendState();
            }
        });
        sendButton.setOnClickListener(this);
    }

    /**
     * Enabled exactly when selectedType is non-empty, so once either radio has been checked send
     * stays enabled.
     */
    private void updateSendState() {
        sendButton.setEnabled(false);
        if (!TextUtils.isEmpty(selectedType)) {
            sendButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Stops a click made before any choice; the base onClick has already run by then.
        if (TextUtils.isEmpty(selectedType)) return;
        showProgress();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", AppUtils.account);
            jsonObject.put("code", AppUtils.userName);
            jsonObject.put("favoritetype", selectedType);
            jsonObject.put("task", 4);
        } catch (JSONException JE) {
            JE.printStackTrace();
        }

        SetAdditionApiTool.patchSetAddition(this, jsonObject.toString(), new ResultHandler() {
            @Override
            public void onChoose(String dateSelected) {

            }

            @Override
            public void onReset() {
                dismissProgress();
            }

            @Override
            public void onCancel() {
                // Confirming the reward dialog saves AppUtils.account under the account
                // preference, broadcasts the reload action to any registered receiver and closes
                // this screen.
                showRewardDialog(800, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.setPreference(SetMemberinfoCouponActivity.this, "account", AppUtils.account);
                        sendBroadcast(new Intent("reload"));
                        finish();
                    }
                });
            }
        });

    }
}
