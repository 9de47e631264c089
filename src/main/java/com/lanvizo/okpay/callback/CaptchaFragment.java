/*
 * Screen where the user enters the SMS code during registration. Typing at least one character
 * enables the btn_resend button, and that button submits the code. Submitting shows the host's
 * progress dialog and sends the code to SMSCodeApiTool; on confirmation
 * RegisterActivity.showNextPage moves on. Tapping the tv_resend text asks RegisterActivity to
 * resend with the encoded data held in OkpayUtils, then starts a countdown on that text. Both
 * click paths cast the host to RegisterActivity or BaseAuthActivity, so the fragment must live in
 * a RegisterActivity.
 */
package com.lanvizo.okpay.callback;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvizo.okpay.BaseAuthActivity;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.RegisterActivity;
import com.lanvizo.okpay.api.SMSCodeApiTool;
import com.lanvizo.okpay.utils.OkpayUtils;

public final class CaptchaFragment extends InputFragment implements View.OnClickListener {
    private EditText captchaInput;
    private Button resendButton;
    public Handler handler = new Handler();
    /**
     * Runs the same two steps as a tv_resend tap: it disables the resend text, then starts the
     * shared countdown on it.
     */
    public Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            getResendText(CaptchaFragment.this).setEnabled(false);
            OkpayUtils.startCountDownTimer(CaptchaFragment.this.getActivity(), getResendText(CaptchaFragment.this));
        }
    };
    private TextView resendText;

    /**
     * Static accessor that lets the anonymous classes below reach the private view.
     */
    public static TextView getResendText(CaptchaFragment captchaFragment) {
        return captchaFragment.resendText;
    }

    public static CaptchaFragment newInstance() {
        return new CaptchaFragment();
    }

    public static Button getResendButton(CaptchaFragment captchaFragment) {
        return captchaFragment.resendButton;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_resend) {
            // The encoded data comes from static state in OkpayUtils, so an earlier step must have
            // set it before a resend makes sense.
            String encodedStr = OkpayUtils.mEncData;
            ((RegisterActivity) getActivity()).resendCode(encodedStr, false);
            // The text is disabled before the countdown starts, so repeated taps cannot ask for
            // more codes; the same view is handed to the timer.
            resendText.setEnabled(false);
            OkpayUtils.startCountDownTimer(getActivity(), resendText);
            return;
        }
        if (id == R.id.btn_resend) {
            BaseAuthActivity authActivity = (BaseAuthActivity) getActivity();
            authActivity.showProgressDialog();
            String captcha = captchaInput.getEditableText().toString();
            // The typed text is sent as it stands, with no trimming.
            SMSCodeApiTool.verifySMSCode(
                getActivity(),
                captcha,
                new ResultCallback() {
                    @Override
                    public final void onFailure() {
                    }

                    @Override
                    public final void onConfirm() {
                        ((RegisterActivity)getActivity()).showNextPage();
                    }

                    @Override
                    public final void onSuccess(String value) {
                    }
                }
            );
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(inflater, viewGroup, bundle);
        View view = inflater.inflate(R.layout.fragment_captcha, null);
        resendText = view.findViewById(R.id.tv_resend);
        captchaInput = view.findViewById(R.id.et_capcha);
        resendButton = view.findViewById(R.id.btn_resend);
        resendText.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        // The submit button tracks the input length with a minimum of 1, so an empty field
        // disables it and a single digit enables it.
        watchMinLength(resendButton, captchaInput, 1);
        captchaInput.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // A key event with code 66, or action id 6, counts as a submit request.
                    boolean enterReleased = false;
                    if (keyEvent != null) {
                        if (66 == keyEvent.getKeyCode()) {
                            enterReleased = true;
                        }
                    }
                    // The click fires only while the button is enabled, so the keyboard cannot
                    // send an empty code.
                    if ((enterReleased || actionId == 6)
                        && getResendButton(CaptchaFragment.this).isEnabled()
                    ) {
                        getResendButton(CaptchaFragment.this).performClick();
                    }
                    // Returning false leaves the action unconsumed, so the editor still applies
                    // its default handling.
                    return false;
                }
            }
        );
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
