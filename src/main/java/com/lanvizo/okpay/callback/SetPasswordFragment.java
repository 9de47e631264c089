/*
 * Runs the screen where a newly registered user sets a password and may enter an optional
 * recommend code. A click on the send button checks the recommend entry, then runs a chain of
 * callbacks: set the password, log in with the shared account, optionally submit the recommend
 * code, and fetch the profile. The profile fetch caches the barcode and refreshes the home-screen
 * widgets. The static fields in OkpayUtils carry the account, code and profile between these
 * steps. The send button is enabled only while both password fields match and are non-empty.
 */
package com.lanvizo.okpay.callback;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lanvizo.okpay.BarcodeWidgetProvider;
import com.lanvizo.okpay.BaseAuthActivity;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.SetMemberinfoActivity;
import com.lanvizo.okpay.api.LoginApiTool;
import com.lanvizo.okpay.api.PasswordApiTool;
import com.lanvizo.okpay.api.ProfileApiTool;
import com.lanvizo.okpay.api.SetAdditionApiTool;
import com.lanvizo.okpay.api.model.Profile;
import com.lanvizo.okpay.utils.OkpayUtils;

import m8.i_2;
import m8.u_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are assigned in onCreateView, so onClick and the API callbacks rely on the view
 * having been created first.
 */
public final class SetPasswordFragment extends Fragment implements View.OnClickListener {
    private static String TAG = "SetPasswordFragment";

    private EditText passwordInput;
    private EditText checkPasswordInput;
    private EditText cellphoneInput;

    private Button sendButton;

    /** Dialog with options to proceed anyway or enter recommend information */
    private AlertDialog recommendDialog;

    /**
     * Sets no arguments bundle; the fragment needs no input beyond the static state in OkpayUtils.
     */
    public static SetPasswordFragment newInstance() {
        return new SetPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout and initialize UI references
        super.onCreateView(inflater, container, savedInstanceState);

        // With a null parent the layout's root layout parameters are not applied from a container,
        // and the fragment attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_setpassword, null);

        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        checkPasswordInput = (EditText) rootView.findViewById(R.id.et_check_password);
        cellphoneInput = (EditText) rootView.findViewById(R.id.et_cellphone);
        sendButton = (Button) rootView.findViewById(R.id.btn_send);

        sendButton.setOnClickListener(this);

        // Dynamic validation for password check to enable / disable send button
        TextWatcher validation = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Disabled when the first field is empty or the texts differ; for example "abc"
                // against "ab" disables, and "abc" against "abc" enables. An empty confirmation
                // field alone is enough to keep it off, because it cannot equal a non-empty
                // password.
                if (passwordInput.getText().length() == 0 ||
                        !passwordInput.getText().toString().equals(checkPasswordInput.getText().toString())) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }
        };

        // The same watcher is attached to both fields, so editing either one re-runs the full
        // comparison.
        passwordInput.addTextChangedListener(validation);
        checkPasswordInput.addTextChangedListener(validation);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        AlertController.AlertParams params = builder.a;
        params.d = "推薦提醒";
        params.f = "你確定不填寫推薦人嗎？離開此頁面，可至基本資料進行補填。";
        // This listener is empty, so choosing it just closes the dialog and leaves the user on the
        // page to fill in the recommend field.
        builder.b("填寫", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Do nothing
            }
        });
        // This listener runs the same submission as a click that passes validation, so the user
        // continues without a recommend code.
        builder.c("下一步", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                proceed();
            }
        });
        // The dialog is built once per view creation; onClick falls back to proceeding directly if
        // this is still null.
        recommendDialog = builder.a();

        return rootView;
    }

    /** Main functionality, submit password and register log in */
    private void submitPassword() {
        // Push password data
        if(OkpayUtils.checkPassword(getActivity(), passwordInput.getEditableText().toString(), checkPasswordInput.getEditableText().toString())) {
            ((BaseAuthActivity) getActivity()).showProgressDialog();
            // OkpayUtils.checkPassword must pass first; otherwise nothing is sent and no progress
            // dialog is shown. Only onConfirm moves the chain forward; onSuccess does nothing
            // here.
            PasswordApiTool.setPassword(getActivity(), passwordInput.getEditableText().toString(), checkPasswordInput.getEditableText().toString(), new ResultCallback() {
                @Override
                public void onSuccess(String json) {

                }

                @Override
                public void onConfirm() {
                    // The account comes from static OkpayUtils state, not from this screen. The
                    // password is read again from the field when the confirmation arrives.
                    String account = OkpayUtils.mAccount;
                    String password = passwordInput.getEditableText().toString();
                    LoginApiTool.callRegisterLogin(getActivity(), account, password, new ResultCallback() {
                        @Override
                        public void onSuccess(String json) {
                        }

                        @Override
                        public void onConfirm() {
                            // Set recommend information if available
                            String recommend = cellphoneInput.getEditableText().toString();
                            // With an empty recommend entry the member-info page opens at once;
                            // otherwise it opens only after the recommend submission confirms.
                            if (TextUtils.isEmpty(recommend)) {
                                openMemberInfo();
                            } else {
                                submitRecommend(recommend);
                            }
                            // The profile request is started in both branches, right after the
                            // recommend decision.
                            ProfileApiTool.executeUserProfileData(getActivity(), new RequestCallback() {
                                @Override
                                public void onSuccessCallback(String json, Context context) {
                                    // The callback's context is cast to BaseAuthActivity, so it
                                    // must be that activity type.
                                    BaseAuthActivity mActivity = (BaseAuthActivity) context;
                                    // 取得Profil
                                    i_2 parser = androidx.activity.e_2.i();
                                    try {
                                        // If parsing throws, the assignment and every step below
                                        // it are skipped, and the exception is swallowed.
                                        OkpayUtils.mUserProfile = (Profile) parser.b(Profile.class, json);

                                        // 設定QR Code機碼
                                        OkpayUtils.setSharedPreference(mActivity, "barcode", OkpayUtils.mUserProfile.barcode);

                                        // 產生QR Code圖片
                                        OkpayUtils.loadBarcodeImage(context, OkpayUtils.mUserProfile.barcode);

                                        // 更新QR Code widget
                                        ComponentName provider = new ComponentName(context, BarcodeWidgetProvider.class);
                                        // Collects every widget instance of this provider; with
                                        // none placed the array is empty and onUpdate has nothing
                                        // to refresh.
                                        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(provider);
                                        BarcodeWidgetProvider widgetProvider = new BarcodeWidgetProvider();
                                        // Calls onUpdate directly on a new provider instance so
                                        // existing widgets pick up the new barcode at once.
                                        widgetProvider.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                                    } catch (u_2 e) {

                                    }
                                }

                                @Override
                                public void onFailureCallback(String json, Context context) {

                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }

                @Override
                public void onFailure() {
                    ((BaseAuthActivity) getActivity()).dismissProgressDialog();
                }
            });
        }
    }

    /** Submit recommend information */
    private void submitRecommend(String recommend) {
        // The payload combines the shared account and code with the entered recommend value, plus
        // a fixed task value of 1.
        JSONObject memberDataJSON = new JSONObject();
        try {
            memberDataJSON.put("account", OkpayUtils.mAccount);
            memberDataJSON.put("code", OkpayUtils.mCode);
            memberDataJSON.put("recommend", recommend);
            memberDataJSON.put("task", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // All three outcomes dismiss the progress dialog shown in submitPassword; only onConfirm
        // moves on to the member-info page.
        SetAdditionApiTool.patchSetAddition(getActivity(), memberDataJSON.toString(), new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                ((BaseAuthActivity) getActivity()).dismissProgressDialog();
            }

            @Override
            public void onConfirm() {
                ((BaseAuthActivity) getActivity()).dismissProgressDialog();
                openMemberInfo();
            }

            @Override
            public void onFailure() {
                ((BaseAuthActivity) getActivity()).dismissProgressDialog();
            }

        });
    }

    private void openMemberInfo() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SetMemberinfoActivity.class);
        startActivity(intent);
        // Finishing the host activity removes this page from the back stack, so back does not
        // return to password entry.
        getActivity().finish();
    }

    /**
     * Handling of onClick event.
     *
     * @param v The view on which the click is triggered
     */

    @Override
    public void onClick(View v) {
        // Page transitions
        if (v.equals(sendButton)) {
            // Stays false unless the entry is valid or no reminder dialog exists; the dialog path
            // continues through its own button instead.
            boolean proceed = false;
            String recommend = cellphoneInput.getEditableText().toString();
            if(TextUtils.isEmpty(recommend)) {
                // Recommend is empty
                if (recommendDialog != null) {
                    // Reminder dialog exists
                    recommendDialog.show();
                } else {
                    // Dialog not available for some reason, don't need to be blocked
                    proceed = true;
                }
            } else {
                // Has text, check recommend contents with expected length
                switch (recommend.length()) {
                    // Only entries of exactly 10 or 4 characters pass; a 7-character entry, for
                    // example, shows the alert and submits nothing.
                    case 10:
                    case 4:
                        proceed = true;
                        break;
                    default:
                        OkpayUtils.showAlert(getActivity(), getResources().getString(R.string.set_password_recommend_check));
                        break;
                }
            }
            if (proceed) {
                proceed();
            }
        }


    }

    /**
     * Shared entry point for both the click path and the dialog's continue button.
     */
    private void proceed() {
        submitPassword();
    }



}
