/*
 * Shows the password-entry layout with the toolbar title 輸入密碼 (enter password), and does nothing
 * else.
 */
package com.lanvizo.solrito;

import android.os.Bundle;

import app.callbacks.BaseToolbarActivity;

public class InputPasswordActivity extends BaseToolbarActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input_password);
        super.onCreate(savedInstanceState);
        titleView.setText("輸入密碼");
    }
}
