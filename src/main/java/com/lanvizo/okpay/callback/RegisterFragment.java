/*
 * Collects a cellphone number and submits it for registration. On a tap of the send-code button,
 * it stores the number in OkpayUtils.mAccount and builds JSON with code, account and an optional
 * fcm_token. It then encodes that JSON, saves the result in OkpayUtils.mEncData and posts it with
 * postRegister. When response.a.d_3 is 200, it runs submitFbRegister if g0_2.i() is non-null and
 * otherwise calls showNextPage, then sends the FCM token. A 403 hands mEncData to resendCode, and
 * other values show an error toast. The host activity is cast to both BaseAuthActivity and
 * RegisterActivity, and the privacy text opens WebViewActivity.
 */
package com.lanvizo.okpay.callback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.z_2;

import com.lanvizo.okpay.BaseAuthActivity;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.RegisterActivity;
import com.lanvizo.okpay.WebViewActivity;
import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.api.model.FcmApiTool;
import com.lanvizo.okpay.utils.OkpayUtils;

import ga.c0_2;
import ga.v_2;

import org.json.JSONException;
import org.json.JSONObject;

import w3.g0_2;

import wa.e0_2;

public final class RegisterFragment extends InputFragment implements View.OnClickListener {

    private EditText cellphoneInput;
    private Button sendCodeButton;
    private TextView privacyText;
    /**
     * Assigned in onCreateView, so onClick relies on the view having been created first.
     */
    private UsersApi usersApi;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_register, null);
        cellphoneInput = rootView.findViewById(R.id.et_register_cellphone);
        sendCodeButton = rootView.findViewById(R.id.btn_sendcode);
        privacyText = rootView.findViewById(R.id.tv_privacy);
        privacyText.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        watchMinLength(sendCodeButton, cellphoneInput, 10);

        cellphoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Fires on a hardware Enter key event or the keyboard's Done action. Either one
                // behaves like tapping the button.
                if ( ( (event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) || actionId == EditorInfo.IME_ACTION_DONE) {

                    // Only clicks when the button is enabled, so the length rule set by
                    // watchMinLength also gates the keyboard path.
                    if (getSendCodeButton(RegisterFragment.this).isEnabled()) {
                        getSendCodeButton(RegisterFragment.this).performClick();
                    }
                }

                // Returning false leaves the event unconsumed, so the editor's default handling of
                // the action still runs.
                return false;
            }
        });

        usersApi = APIClient.getInstance().b(UsersApi.class);

        return rootView;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_sendcode) {

            BaseAuthActivity as = (BaseAuthActivity) getActivity();
            // From here on, every exit path dismisses this dialog: a JSON failure and every branch
            // of both callbacks.
            as.showProgressDialog();

                JSONObject json = new JSONObject();

                // Stored globally before the request, because FcmApiTool and OrderListFragment
                // later read the account from OkpayUtils.
                OkpayUtils.mAccount = cellphoneInput.getEditableText().toString();
                try {
                    // putOpt skips null values, so a null mCode leaves the "code" key out instead
                    // of throwing.
                    json.putOpt("code", OkpayUtils.mCode);
                    json.putOpt("account", OkpayUtils.mAccount);

                    // fcm_token is sent only when the stored preference is non-empty.
                    String fcm_token = OkpayUtils.getSharedPreference(getContext(), "okpayfcm_token");
                    if (!TextUtils.isEmpty(fcm_token)) {
                        json.put("fcm_token", fcm_token);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ((BaseAuthActivity) getActivity()).dismissProgressDialog();
                    return;
                }

                String authHeader = OkpayUtils.getAuthHeader();
                String encData = OkpayUtils.encodeParameters(json.toString());
                // The encoded string, not the raw JSON, becomes the request body, labeled with a
                // JSON content type.
                c0_2 rBody = z_2.b(v_2.g, "application/json; charset=utf-8", encData);

                wa.b_2<BasicModel> ac = usersApi.postRegister(authHeader, rBody);

                // keep for resending code
                OkpayUtils.mEncData = encData;

                ac.n(new wa.d<BasicModel>() {
                    @Override
                    public final void onResponse(wa.b_2<BasicModel> call, e0_2<BasicModel> response) {
                        // 200 is the only success value. 403 and all other values take the else
                        // branch.
                        if (response.a.d_3 == 200) {
                            ((BaseAuthActivity) getActivity()).dismissProgressDialog();

                            // When g0_2.i() is non-null, submitFbRegister runs instead of
                            // showNextPage. It opens its own progress dialog, since this one was
                            // already dismissed above.
                            boolean needFbRegister = (g0_2.i() != null);
                            if (needFbRegister) {
                                // switch to facebook
                                submitFbRegister(RegisterFragment.this);
                            } else {
                                ((RegisterActivity) getActivity()).showNextPage();
                            }

                            // The token is sent after either branch. The null check stops the call
                            // if the fragment has no context by the time the reply arrives.
                            if (getContext() != null) {
                                FcmApiTool.sendTokenToServer(getContext(), OkpayUtils.mAccount, OkpayUtils.mCode);
                            }
                        } else {
                            ((BaseAuthActivity) getActivity()).dismissProgressDialog();
                            // On 403, the saved encoded request from this same click is passed to
                            // resendCode along with true.
                            if (response.a.d_3 == 403) {
                                // to resend page
                                ((RegisterActivity) getActivity()).resendCode(OkpayUtils.mEncData, true);
                            } else {
                                OkpayUtils.showApiResponseErrorToast(getActivity(), response);
                            }

                        }
                    }

                    @Override
                    public final void onFailure(wa.b_2<BasicModel> call, Throwable t) {
                        ((BaseAuthActivity) getActivity()).dismissProgressDialog();
                        OkpayUtils.showNetworkErrorAlert(getActivity());
                    }
                });

        } else if (id == R.id.tv_privacy) {
            // show privacy page
            Intent in = new Intent();
            in.setClass(getActivity(), WebViewActivity.class);
            // The privacy page URL is APIClient.WEBIVEW_DOMAIN followed by "privacy".
            in.putExtra("data", new StringBuilder().append(APIClient.WEBIVEW_DOMAIN).append("privacy").toString());
            in.putExtra("title", "使用者條款及隱私權條款");
            startActivity(in);
        }
    }

    /**
     * Sends a second registration in which account is g0_2.i().a and mobile is the number typed
     * into the input. Only a 200 reply advances the page. Any other value just closes the dialog
     * with no message.
     */
    public static void submitFbRegister(final RegisterFragment fragment) {

        JSONObject json = new JSONObject();

        try {
            json.put("account", g0_2.i().a);
            json.put("mobile", fragment.cellphoneInput.getEditableText().toString());
            json.put("code", OkpayUtils.mCode);

            String fcm_token = OkpayUtils.getSharedPreference(fragment.getContext(), "okpayfcm_token");
            if (!TextUtils.isEmpty(fcm_token)) {
                json.put("fcm_token", fcm_token);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        ((BaseAuthActivity) fragment.getActivity()).showProgressDialog();

        String authHeader = OkpayUtils.getAuthHeader();
        String encData = OkpayUtils.encodeParameters(json.toString());
        c0_2 rBody = z_2.b(v_2.g, "application/json; charset=utf-8", encData);


        APIClient.getInstance().b(UsersApi.class).postFbRegister(authHeader, rBody).n(new wa.d<BasicModel>() {
            @Override
            public final void onResponse(wa.b_2<BasicModel> call, e0_2<BasicModel> response) {
                ((BaseAuthActivity) fragment.getActivity()).dismissProgressDialog();

                if (response.a.d_3 == 200) {
                    ((RegisterActivity) fragment.getActivity()).showNextPage();
                }
            }

            @Override
            public final void onFailure(wa.b_2<BasicModel> call, Throwable t) {
                ((BaseAuthActivity) fragment.getActivity()).dismissProgressDialog();
                OkpayUtils.showNetworkErrorAlert(fragment.getActivity());
            }
        });
    }

    /**
     * Lets the editor-action listener reach the button through this fragment.
     */
    public static Button getSendCodeButton(RegisterFragment fragment) {
        return fragment.sendCodeButton;
    }

}
