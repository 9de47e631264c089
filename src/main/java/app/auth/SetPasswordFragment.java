/*
 * Lets a newly registered user set a password and optionally enter a recommender's phone, then
 * chains several requests. A submit click checks the recommender field first. registerAccount
 * validates both passwords and sets the password; its onCancel result logs in with
 * AppUtils.account and the new password. That login's onCancel either opens the member info screen
 * or sends the recommender. In both cases it then requests the profile for ProfileUpdateCallback.
 * The host must be a BaseProgressActivity.
 */
package app.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lanvizo.solrito.R;
import com.lanvizo.solrito.SetMemberinfoActivity;
import com.lanvizo.solrito.api.LoginApiTool;
import com.lanvizo.solrito.api.PasswordApiTool;
import com.lanvizo.solrito.api.ProfileApiTool;
import com.lanvizo.solrito.api.SetAdditionApiTool;

import app.callbacks.BaseProgressActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.solrito.util.AppUtils;

public class SetPasswordFragment extends Fragment implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        if (v.equals(submitButton)) {
            boolean flag = false;
            final String cellphone = cellphoneInput.getEditableText().toString();
            // An empty recommender asks for confirmation first through recommendDialog, whose
            // next-step button calls registerAccount.
            if (TextUtils.isEmpty(cellphone)) {
                if (recommendDialog != null) {
                    recommendDialog.show();
                } else {
                    // Without a dialog, an empty field proceeds with no prompt.
                    flag = true;
                }
            } else if (cellphone.length() != 10 && cellphone.length() != 4) {
                // Reached when the length is neither 10 nor 4, e.g. a 7-character entry; the
                // message is shown and nothing is sent.
                AppUtils.showMessageDialog(getActivity(), getResources().getString(R.string.set_password_recommend_check));
            } else {
                flag = true;
            }

            if (flag) {
                registerAccount();
            }
        }
    }

    public EditText passwordInput;
    public EditText checkPasswordInput;
    public EditText cellphoneInput;
    public Button submitButton;
    public AlertDialog recommendDialog;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_setpassword, null);
        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        checkPasswordInput = (EditText) rootView.findViewById(R.id.et_check_password);
        cellphoneInput = (EditText) rootView.findViewById(R.id.et_cellphone);
        submitButton = (Button) rootView.findViewById(R.id.btn_send);
        submitButton.setOnClickListener(this);
        PasswordMatchWatcher matchWatcher = new PasswordMatchWatcher(this);
        passwordInput.addTextChangedListener(matchWatcher);
        checkPasswordInput.addTextChangedListener(matchWatcher);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("推薦提醒"); //titleTextView
        dialogBuilder.setMessage("你確定不填寫推薦人嗎？離開此頁面，可至基本資料進行補填。"); //messageTextView

        // FillInClickListener does nothing, so this button only closes the dialog and leaves the
        // user on the page to fill in the field.
        dialogBuilder.setNegativeButton("填寫", new FillInClickListener());

        // Continues with the recommender field left empty, which later sends the user straight to
        // member info.
        dialogBuilder.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                registerAccount();
            }
        });
        recommendDialog = dialogBuilder.create();
        return rootView;
    }

    public final void registerAccount() {
        // Nothing is sent when validation of the two entries fails.
        boolean result = AppUtils.validatePassword(getActivity(),
                passwordInput.getEditableText().toString(),
                checkPasswordInput.getEditableText().toString());
        if (result) {
            ((BaseProgressActivity) getActivity()).showProgress();
            // Progress stays up across the chained requests. It is dismissed by this onReset or by
            // SetPasswordCallback, and is left showing when the activity finishes on the
            // empty-recommender path.
            PasswordApiTool.setPassword(getActivity(),
                    passwordInput.getEditableText().toString(),
                    checkPasswordInput.getEditableText().toString(),
                    new ResultHandler() {
                        @Override
                        public final void onReset() {
                            ((BaseProgressActivity) getActivity()).dismissProgress();
                        }

                        // Ignored, so the flow stops here with progress still showing.
                        @Override
                        public final void onChoose(String string) {
                        }

                        // Only this result continues to the login step.
                        @Override
                        public final void onCancel() {
                            // Logs in with the account saved by RegisterFragment and the password
                            // just set.
                            LoginApiTool.callRegisterLogin(getActivity(),
                                    AppUtils.account,
                                    passwordInput.getEditableText().toString(),
                                    new ResultHandler() {

                                        @Override
                                        public final void onCancel() {
                                            final String _cellPhone = cellphoneInput.getEditableText().toString();
                                            // With no recommender the user goes straight to
                                            // SetMemberinfoActivity and this activity finishes.
                                            if (TextUtils.isEmpty(_cellPhone)) {
                                                Intent intent = new Intent();
                                                intent.setClass(getActivity(), SetMemberinfoActivity.class);
                                                startActivity(intent);
                                                getActivity().finish();
                                            } else {
                                                // The body carries the account, user name, entered
                                                // phone and task 1.
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject.put("account", AppUtils.account);
                                                    jsonObject.put("code", AppUtils.userName);
                                                    jsonObject.put("recommend", _cellPhone);
                                                    jsonObject.put("task", 1);
                                                } catch (JSONException e) {
                                                    // A JSONException is only logged; the request is
                                                    // still sent with whatever keys were added.
                                                    e.printStackTrace();
                                                }
                                                SetAdditionApiTool.patchSetAddition(getActivity(),
                                                        jsonObject.toString(),
                                                        new SetPasswordCallback(SetPasswordFragment.this));
                                            }
                                            // Runs on both branches, including after finish on the
                                            // empty-recommender path, so the barcode is saved and
                                            // widgets refresh either way.
                                            ProfileApiTool.executeUserProfileData(getActivity(),
                                                    new ProfileUpdateCallback());
                                        }

                                        // Login reset and choose results do nothing, so progress
                                        // stays up on those paths.
                                        @Override
                                        public final void onReset() {
                                        }

                                        @Override
                                        public final void onChoose(String s) {
                                        }
                                    });
                        }
                    });
        }
    }

}
