/*
 * Login screen for phone and password, with links to password reset, registration and Facebook
 * login. Login shows the host's progress dialog and passes both fields to LoginApiTool.callLogin.
 * The Facebook path requires a LoginRegisterActivity host. Its permissions, callback manager and
 * login callback are attached to the hidden LoginButton before that button is clicked. From the
 * password field the keyboard can trigger login, but only while the login button is enabled.
 */
package com.lanvizo.okpay.callback;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvizo.okpay.BaseAuthActivity;
import com.lanvizo.okpay.ForgetPasswordActivity;
import com.lanvizo.okpay.LoginRegisterActivity;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.RegisterActivity;
import com.lanvizo.okpay.api.LoginApiTool;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.facebook.login.widget.LoginButton;

import d4.t_2;

import w3.g0_2;

public final class LoginFragment extends InputFragment implements View.OnClickListener {
    private EditText phoneInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView forgetPasswordText;
    private Button registerButton;
    private LoginButton facebookButton;

    public static Button getLoginButton(LoginFragment loginFragment) {
        return loginFragment.loginButton;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // The cast requires the host to be a BaseAuthActivity; the dialog is shown before the
        // call, so hiding it is left to what follows.
        if (id == R.id.btn_login) {
            BaseAuthActivity activity = (BaseAuthActivity)getActivity();
            activity.showProgressDialog();
            String phone = phoneInput.getEditableText().toString();
            String password = passwordInput.getEditableText().toString();
            LoginApiTool.callLogin(getActivity(), phone, password);
            return;
        }
        if (id == R.id.tv_forget_password) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ForgetPasswordActivity.class);
            startActivity(intent);
            return;
        }
        if (id == R.id.btn_facebook_login) {
            LoginRegisterActivity activity = (LoginRegisterActivity) getActivity();
            // The activity keeps a reference to the hidden Facebook button.
            activity.facebookLoginButton = facebookButton;
            facebookButton.setReadPermissions(activity.permissions);
            // The activity's callback manager and login callback are handed to the button before
            // any click, so the result of the click reaches the activity.
            facebookButton.d(activity.callbackManager, activity.loginCallback);
            boolean loggedIn = false;
            // When g0_2.i() returns non-null, t_2.b().e() runs instead of the click; only a null
            // result clicks the hidden button.
            if (g0_2.i() != null) {
                loggedIn = true;
            }
            if (loggedIn) {
                t_2.b().e();
                return;
            } else {
                facebookButton.performClick();
                return;
            }
        }
        if (id == R.id.btn_register) {
            // Registration opens through RegisterActivity's own start helper, not an intent built
            // here.
            RegisterActivity.start(getActivity());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(inflater, viewGroup, bundle);
        View rootView = inflater.inflate(R.layout.fragment_login, null);
        phoneInput = rootView.findViewById(R.id.et_login_cellphone);
        passwordInput = rootView.findViewById(R.id.et_login_password);
        loginButton = rootView.findViewById(R.id.btn_login);
        forgetPasswordText = rootView.findViewById(R.id.tv_forget_password);
        forgetPasswordText.setOnClickListener(this);
        registerButton = rootView.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        OkpayUtils.setAction(loginButton, phoneInput, passwordInput);
        passwordInput.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // As on the captcha screen, a key event with code 66 or action id 6 counts as
                    // submit. The click happens only while login is enabled, and returning false
                    // leaves the event unconsumed.
                    boolean enterReleased = false;
                    if (keyEvent != null) {
                        if (66 == keyEvent.getKeyCode()) {
                            enterReleased = true;
                        }
                    }
                    if ((enterReleased || actionId == 6)
                        && getLoginButton(LoginFragment.this).isEnabled()
                    ) {
                        loginButton.performClick();
                    }
                    return false;
                }
            }
        );
        // The visible btn_facebook_login is a plain view routed through onClick. fb_login is the
        // LoginButton that is clicked in code.
        View button = rootView.findViewById(R.id.btn_facebook_login);
        button.setOnClickListener(this);
        facebookButton = rootView.findViewById(R.id.fb_login);
        return rootView;
    }
}
