/*
 * Runs a login screen that posts an account and password to the server and links to registration
 * and password recovery. onCreate hooks both inputs to ButtonEnableWatcher instances that toggle
 * the send button, and lets the keyboard's Enter or Done key press that button. A send click
 * builds a JSON body, encrypts it with AppUtils.encrypt and posts it through UsersApi.postLogin,
 * with FbRegisterCallback handling the reply. onResume closes the screen whenever
 * AppUtils.loadAccount returns true.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;


import app.callbacks.BaseToolbarActivity;
import app.callbacks.FbRegisterCallback;

import app.solrito.util.AppUtils;
import app.solrito.util.ButtonEnableWatcher;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FbLoginActivity extends BaseToolbarActivity {
    public static final int defaultCode = 0;
    public EditText phoneInput;
    public EditText passwordInput;
    public Button sendButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fb_login);
        super.onCreate(savedInstanceState);
        // titleView is read only after super.onCreate has run, with the layout already set.
        titleView.setText(R.string.fb_login_title);

        phoneInput = (EditText)findViewById(R.id.et_phone);
        passwordInput = (EditText)findViewById(R.id.et_password);

        sendButton = (Button)findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);

        phoneInput.addTextChangedListener(new ButtonEnableWatcher(passwordInput, sendButton));
        passwordInput.addTextChangedListener(new ButtonEnableWatcher(phoneInput, sendButton, 1));

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a key event carrying Enter or the Done IME action counts as a submit. It
                // goes through only while the watchers keep the send button enabled.
                if ((null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode())
                        || EditorInfo.IME_ACTION_DONE == actionId) {
                    if (sendButton.isEnabled()) {
                        sendButton.performClick();
                    }
                }

                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after the click.
                return false;
            }
        });

        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This runs on every resume, including the return from RegisterActivity or
        // ForgetPasswordActivity, so the login screen closes as soon as the check passes.
        if (AppUtils.loadAccount(this)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.btn_send:
                JSONObject object = new JSONObject();
                try {
                    object.put("account", phoneInput.getEditableText().toString());
                    object.put("password", passwordInput.getEditableText().toString());
                    object.put("code", AppUtils.userName);
                    String token = AppUtils.getPreference(this, "fcm_token");
                    // fcm_token is added only when the stored preference is non-empty. A
                    // JSONException is only printed, and the request still goes out with the
                    // fields added so far.
                    if (!TextUtils.isEmpty(token)) {
                        object.put("fcm_token", token);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showProgress();
                String authHeader = AppUtils.getBasicAuthHeader();
                // The whole JSON text is encrypted, and the result is sent as the body while still
                // labelled application/json.
                String encrypted = AppUtils.encrypt(object.toString());
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encrypted);
                APIClient.getInstance().create(UsersApi.class).postLogin(authHeader, body).enqueue(new FbRegisterCallback(this));
                break;
            case R.id.tv_forget_password:
                Intent forgetPassIntent = new Intent();
                forgetPassIntent.setClass(FbLoginActivity.this, ForgetPasswordActivity.class);
                startActivity(forgetPassIntent);
                break;
        }
        // This runs after the switch for every click, so the base class also sees the three views
        // handled above.
        super.onClick(v);
    }
}
