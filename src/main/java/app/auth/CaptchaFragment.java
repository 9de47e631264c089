/*
 * Runs the SMS-code step shared by the login and registration flows. The flow is chosen by source,
 * which comes from the "SOURCE" argument and is kept across recreation through the saved state.
 * The submit button sends the typed code with phone and source for verification. When the verifier
 * calls onCancel, the login flow posts a "get_login_info" result on the activity's fragment
 * manager, and the registration flow stores the account and moves RegisterActivity to its next
 * page. The resend link asks for a new code and restarts the countdown on resendText. Callers set
 * phone through startCountdown, which also schedules that countdown.
 */
package app.auth;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lanvizo.solrito.R;
import com.lanvizo.solrito.RegisterActivity;
import com.lanvizo.solrito.api.SMSCodeApiTool;

import app.callbacks.BaseProgressActivity;
import app.callbacks.ResendCallback;
import app.solrito.util.AppUtils;

public class CaptchaFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 倒數計時器
     */
    public final Handler handler = new Handler();

    /**
     * Disables the resend link before AppUtils starts the resend countdown on it, so it cannot be
     * tapped while the timer runs. It reads resendText, so onCreateView must have bound that view
     * before this runs.
     */
    public final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            resendText.setEnabled(false);
            AppUtils.startResendCountdown(getActivity(), resendText);
        }
    };

    /**
     * Flow marker checked against "mobile_login" and "mobile_reg". When it is null, submitting
     * sends nothing, and the resend link takes the registration branch for any value other than
     * "mobile_login".
     */
    public String source;

    public EditText codeInput;

    public TextView phoneText;

    public TextView resendText;

    public Button resendButton;

    /**
     * Number shown underlined in phoneText and sent with the verify and login-resend requests.
     * Only startCountdown sets it.
     */
    public String phone;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The button with this id submits the typed code for verification. It does not request
            // a new code.
            case R.id.btn_resend: {
                ((BaseProgressActivity)getActivity()).showProgress();
                String smsCode = codeInput.getEditableText().toString();
                // Without a source, no verification request is made.
                if (source != null) {
                    SMSCodeApiTool.verifySMSCode(getActivity(), smsCode, phone, source, new ResultHandler() {
                        @Override
                        public void onReset() {

                        }

                        @Override
                        public void onChoose(String mobile) {

                        }

                        @Override
                        public void onCancel() {
                            // LoginFragment listens under the same key and finishes the login with
                            // its typed account. The bundle is empty, so no data travels with it.
                            if ("mobile_login".equals(source)) {
                                requireActivity().getSupportFragmentManager()
                                    .setFragmentResult("get_login_info", new Bundle());
                            }
                            else if ("mobile_reg".equals(source)) {
                                // The registration path saves the account held in AppUtils before
                                // advancing. The cast requires the host to be RegisterActivity.
                                AppUtils.setPreference(getActivity(), "account", AppUtils.account);
                                ((RegisterActivity)getActivity()).goNextPage();
                            }
                        }
                    });
                }
            }
                break;
            case R.id.tv_resend: {
                // In the login flow, the countdown restarts only when the resend call reports back
                // through onCancel.
                if ("mobile_login".equals(source)) {
                    ((BaseProgressActivity)getActivity()).showProgress();

                    SMSCodeApiTool.loginResend(getActivity(), phone, new ResultHandler() {
                        @Override
                        public void onReset() {

                        }

                        @Override
                        public void onChoose(String mobile) {

                        }

                        @Override
                        public void onCancel() {
                            // Re-enters startCountdown with the stored phone, which schedules
                            // countdownRunnable again.
                            startCountdown(phone);
                        }
                    });
                }
                // 重送註冊驗證碼
                else {
                    // Registration resend takes its number from AppUtils.userPhone rather than
                    // phone. If that number is empty, no request is sent, but the countdown below
                    // still starts.
                    RegisterActivity activity = (RegisterActivity)getActivity();
                    String mobile = AppUtils.userPhone;
                    if (!TextUtils.isEmpty(mobile)) {
                        String header = AppUtils.getBasicAuthHeader();
                        activity.usersApi.getResend(header, mobile)
                                .enqueue(new ResendCallback(activity, false));
                    }
                    // Unlike the login branch, this countdown starts at once without waiting for
                    // the request's result.
                    resendText.setEnabled(false);
                    AppUtils.startResendCountdown(getActivity(), resendText);
                }
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout.fragment_captcha, null);

        // 重新獲取
        resendText = fragment.findViewById(R.id.tv_resend);

        // 驗證碼輸入
        codeInput = fragment.findViewById(R.id.et_capcha);

        // 送出
        resendButton = fragment.findViewById(R.id.btn_resend);

        resendText.setOnClickListener(this);

        resendButton.setOnClickListener(this);

        codeInput.addTextChangedListener(new MinLengthWatcher(1, resendButton));

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Enter or the IME Done action submits only while the submit button is enabled, so
                // whatever disables the button also guards this path. Returning false leaves the
                // event to default handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE))) {
                    if (resendButton.isEnabled()) {
                        resendButton.performClick();
                    }
                }
                return false;
            }
        });

        // 電話號碼
        phoneText = fragment.findViewById(R.id.tv_captcha_phone);

        // phone is non-null here only if startCountdown ran before the view was created. A later
        // call updates the field but not this text.
        if (phone != null) {
            SpannableString mySpannableString = new SpannableString(phone);
            mySpannableString.setSpan(new UnderlineSpan(), 0, phone.length(), 0);
            phoneText.setText(mySpannableString);
        }

        // Arguments take priority and are cleared after reading, so a later recreation falls back
        // to the value onSaveInstanceState stored.
        Bundle bundle = getArguments();
        if (bundle != null) {
            source = bundle.getString("SOURCE");

            setArguments(null);
        } else if (source == null && savedInstanceState != null) {
            source = savedInstanceState.getString("SOURCE");
        }

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SOURCE", source);
    }

    /**
     * 觸發倒數計時
     * @param phone 手機號碼
     */
    public void startCountdown(String phone) {
        // A null number only shows a toast, leaving phone and the countdown unchanged. Otherwise
        // phone is stored at once and the countdown starts 300 ms later.
        if (phone != null) {
            handler.postDelayed(countdownRunnable, 300);

            this.phone = phone;
        } else {
            Toast.makeText(getActivity(), "手機號碼未輸入", Toast.LENGTH_SHORT).show();
        }
    }
}
