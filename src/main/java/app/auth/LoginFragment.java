/*
 * Login screen with account and password fields, links to password recovery and registration, and
 * a Facebook sign-in path. Login calls LoginApiTool with a LoginCaptchaCallback, which can hide
 * mainLayout and show the SMS-code CaptchaFragment in fragmentContainer. When that fragment posts
 * the "get_login_info" result on the activity's fragment manager, the listener registered here
 * completes the login with the typed account. The host must be a BaseProgressActivity, and a
 * LoginRegisterActivity for the Facebook button.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentResultListener;

import com.lanvizo.solrito.ForgetPasswordActivity;
import com.lanvizo.solrito.LoginRegisterActivity;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.RegisterActivity;
import com.lanvizo.solrito.api.LoginApiTool;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import app.callbacks.BaseProgressActivity;
import app.solrito.util.ButtonEnableWatcher;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Hidden by LoginCaptchaCallback when the SMS step opens, while fragmentContainer is made
     * visible.
     */
    public LinearLayout mainLayout;

    public FrameLayout fragmentContainer;

    /**
     * Null until LoginCaptchaCallback first opens the SMS step; reused on later openings.
     */
    public CaptchaFragment captchaFragment;

    public EditText accountInput;

    public EditText passwordInput;

    public Button loginButton;

    /**
     * Hidden SDK button that the visible Facebook button configures and clicks programmatically.
     */
    public LoginButton facebookLoginButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 登入
            case R.id.btn_login: {
                ((BaseProgressActivity)requireActivity()).showProgress();
                // Sends the raw field texts. The next step arrives through LoginCaptchaCallback.
                LoginApiTool.callLogin(getActivity(), accountInput.getEditableText().toString(),
                        passwordInput.getEditableText().toString(),
                        new LoginCaptchaCallback(this));
            }
                break;

            // 忘記密碼
            case R.id.tv_forget_password: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ForgetPasswordActivity.class);
                startActivity(intent);
            }
                break;

            // 註冊
            case R.id.btn_register: {
                Activity activity = requireActivity();
                activity.startActivity(new Intent(activity, RegisterActivity.class));
            }
                break;

            // facebook_login
            case R.id.btn_facebook_login: {
                // The hidden button is handed to the activity, and its permissions and callback
                // come from the activity, so the activity's callback manager receives the login
                // result. This wiring is redone on every tap.
                LoginRegisterActivity registerActivity = (LoginRegisterActivity)requireActivity();
                registerActivity.facebookLoginButton = facebookLoginButton;
                facebookLoginButton.setReadPermissions(registerActivity.readPermissions);
                facebookLoginButton.registerCallback(registerActivity.callbackManager, registerActivity.fbLoginCallback);

                // With an existing access token the tap only logs out, so a second tap is needed
                // to start a new login.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                else {
                    facebookLoginButton.performClick();
                }
            }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout.fragment_login, null);

        // 帳號（手機號碼）
        accountInput = fragment.findViewById(R.id.et_login_cellphone);

        // 密碼
        passwordInput = fragment.findViewById(R.id.et_login_password);

        // 登入
        loginButton = fragment.findViewById(R.id.btn_login);

        // 忘記密碼
        fragment.findViewById(R.id.tv_forget_password).setOnClickListener(this);

        // 註冊
        fragment.findViewById(R.id.btn_register).setOnClickListener(this);

        // 主要內容
        mainLayout = fragment.findViewById(R.id.ll_main);

        // 簡訊驗證　FragmentContainer
        fragmentContainer = fragment.findViewById(R.id.fl_fragment);

        loginButton.setOnClickListener(this);

        // Each field's watcher is given the other field and the login button, so the button's
        // state depends on both inputs.
        accountInput.addTextChangedListener(new ButtonEnableWatcher(passwordInput, loginButton));

        passwordInput.addTextChangedListener(new ButtonEnableWatcher(accountInput, loginButton, 1));

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Enter or Done on the password field acts as a login tap only while the button is
                // enabled.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (loginButton.isEnabled()) {
                        loginButton.performClick();
                    }
                }
                return false;
            }
        });

        //Facebook 登入
        fragment.findViewById(R.id.btn_facebook_login).setOnClickListener(this);

        // 隱藏的 Facebook LoginButton
        facebookLoginButton = fragment.findViewById(R.id.fb_login);

        // Tied to the view lifecycle owner, so the listener is removed when the view is destroyed
        // and receives results only while the view is started.
        requireActivity().getSupportFragmentManager()
                .setFragmentResultListener("get_login_info", getViewLifecycleOwner(), new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                        if ("get_login_info".equals(requestKey)) {
                            // Uses the account text currently typed, since the result bundle from
                            // CaptchaFragment is empty.
                            LoginApiTool.setLoginInfo(getActivity(), accountInput.getEditableText().toString());
                        }
                    }
                });

        return fragment;
    }
}
