/*
 * Member profile editing screen built on TitleBarActivity. onCreate lets the base class bind the
 * title row, then sets the title and wires the optional skip link. A click on that link broadcasts
 * a "reload" intent and closes the screen. showRewardAlert is a helper that announces awarded
 * points.
 */
package com.lanvizo.okpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.utils.OkpayUtils;

/**
 * 編輯會員資料
 */
public class MemberEditActivity extends TitleBarActivity {

    private UsersApi usersApi;

    /**
     * back to previous page without editing
     */
    private TextView skipText;

    /**
     * Shows the congratulation alert through OkpayUtils; for point = 50 the message reads "獲得50
     * OK點". The listener is passed through unchanged for the alert's button.
     */
    public final void showRewardAlert(int point, DialogInterface.OnClickListener onClickListener) {
        OkpayUtils.showAlert(
                this,
                "恭喜您!",
                "獲得" + point + " OK點",
                onClickListener
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first, because TitleBarActivity.onCreate assigns titleText, which is used below
        // without a null check.
        super.onCreate(savedInstanceState);

        skipText = (TextView) findViewById(R.id.tv_skip);
        if (skipText != null) {
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Receivers registered for the "reload" action are told to refresh before this
                    // screen closes.
                    sendBroadcast(new Intent("reload"));
                    finish();
                }
            });
        }

        titleText.setText("編輯會員資料");
        usersApi = APIClient.getInstance().create(UsersApi.class);

    }

}
