/*
 * Lets a member pick one of two offer types with a pair of radio buttons and submits the choice
 * through SetAdditionApiTool.patchSetAddition with task 4. Each button's check listener unchecks
 * the other, records "1" or "2" in selectedType, and rechecks whether sending is allowed. After
 * the reward alert's button is pressed, a "reload" broadcast is sent and the screen closes. The
 * back button is hidden unless the launching intent carries a "data" extra.
 */
package com.lanvizo.okpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanvizo.okpay.api.SetAdditionApiTool;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMemberinfoCouponActivity extends MemberEditActivity {

    /**
     * Empty until a radio button is checked, then "1" for the gift option or "2" for the coupon
     * option. Unchecking a button does not clear it.
     */
    private String selectedType = "";
    private TextView sendButton;
    private RadioButton giftButton, couponButton;

    public static RadioButton getCouponButton(SetMemberinfoCouponActivity activity) {
        return activity.couponButton;
    }

    public static String setSelectedType(SetMemberinfoCouponActivity activity, String type) {
        activity.selectedType = type;
        return type;
    }
    /**
     * The button is disabled first and re-enabled whenever any type has been recorded. It
     * therefore stays enabled once a type is chosen, even if a button is later unchecked.
     */
    public static void updateSendButton(SetMemberinfoCouponActivity activity) {
        activity.sendButton.setEnabled(false);

        if (!TextUtils.isEmpty(activity.selectedType))
            activity.sendButton.setEnabled(true);
    }

    public static RadioButton getGiftButton(SetMemberinfoCouponActivity activity) {
        return activity.giftButton;
    }

    /**
     * 送出選擇的優惠種類
     */
    @Override
    public void onClick(View v) {
        // The superclass handler runs first. In this class only sendButton is registered to this
        // listener.
        super.onClick(v);

        // 尚未選擇優惠種類則不送出
        if (TextUtils.isEmpty(selectedType))
            return;

        // The progress dialog stays up until the alert's button closes the screen, or until
        // onFailure dismisses it.
        showProgressDialog();

        JSONObject body = new JSONObject();
        try {
            body.put("account", OkpayUtils.mAccount);
            body.put("code", OkpayUtils.mCode);
            body.put("favoritetype", selectedType);
            // Task 4 identifies this offer-type step. The member-info screen sends task 2 to the
            // same call.
            body.put("task",4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SetAdditionApiTool.patchSetAddition(this, body.toString(), new ResultCallback() {

            @Override
            public void onConfirm() {
                // Shows the reward alert with 800. Only its button triggers the broadcast and
                // closes the screen.
                showRewardAlert(800, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends an implicit broadcast with the action "reload" before finishing,
                        // so registered receivers can refresh.
                        sendBroadcast(new Intent("reload"));
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * To set default config
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_set_memberinfo_coupon);
        super.onCreate(savedInstanceState);

        titleText.setText("選擇優惠種類");
        // Without the "data" extra the back button is hidden, so the user cannot leave this step
        // from the title bar.
        if (!getIntent().hasExtra("data"))
            backButton.setVisibility(View.INVISIBLE);

        sendButton = findViewById(R.id.tv_send);
        giftButton = findViewById(R.id.rbtn_gift);
        couponButton = findViewById(R.id.rbtn_coupon);

        giftButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unchecking the other button fires that button's listener with isChecked
                    // false, which only rechecks the send button. selectedType then holds this
                    // button's value.
                    getCouponButton(SetMemberinfoCouponActivity.this).setChecked(false);
                    setSelectedType(SetMemberinfoCouponActivity.this, "1");
                }
                updateSendButton(SetMemberinfoCouponActivity.this);
            }
        });
        couponButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    getGiftButton(SetMemberinfoCouponActivity.this).setChecked(false);
                    setSelectedType(SetMemberinfoCouponActivity.this, "2");
                }
                // Called on both check and uncheck, so the button state follows every change.
                updateSendButton(SetMemberinfoCouponActivity.this);
            }
        });
        // sendButton is the only view here routed to onClick, which submits the selected type.
        sendButton.setOnClickListener(this);
    }
}
