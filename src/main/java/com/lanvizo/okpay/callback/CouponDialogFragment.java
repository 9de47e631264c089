/*
 * Dialog for redeeming a store-point code. A text watcher ties the confirm button and the input's
 * outline to whether the field is empty. Confirm builds a JSON body from the shared code and
 * account in OkpayUtils plus the entered value. It encodes that body, shows the host's progress
 * dialog and posts it with the auth header. GiftPointCallback then handles the reply and reports
 * through listener. The host must be a BaseAuthActivity, and listener must be set before confirm,
 * because the callback calls it without a null check.
 */
package com.lanvizo.okpay.callback;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanvizo.okpay.BaseAuthActivity;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.utils.OkpayUtils;

import ga.d0_2;
import ga.v_2;

import org.json.JSONException;
import org.json.JSONObject;

public final class CouponDialogFragment extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Set by whoever opens the dialog; GiftPointCallback reads it through getListener to report
     * the outcome.
     */
    public ResultCallback listener;
    private EditText couponInput;
    private TextView confirmButton;
    private TextView cancelButton;

    @Override
    public final void onClick(View view) {
        // Only the cancel and confirm views register this listener, so any click other than cancel
        // is treated as confirm.
        if (view.equals(cancelButton)) {
            dismiss();
            return;
        }
        JSONObject params = new JSONObject();
        try {
            // putOpt skips a null value, so the code or account key is left out of the body if
            // OkpayUtils has not set it.
            params.putOpt("code", OkpayUtils.mCode);
            params.putOpt("account", OkpayUtils.mAccount);
            params.putOpt("storepointno", couponInput.getEditableText().toString());
        }
        catch (JSONException e) {
            // If a put fails, the request still goes out with whichever keys were added before the
            // failure.
            e.printStackTrace();
        }
        BaseAuthActivity activity = (BaseAuthActivity) getActivity();
        activity.showProgressDialog();

        // The whole JSON text passes through OkpayUtils.encodeParameters, so the server receives
        // the encoded form, not plain JSON.
        String encodedStr = OkpayUtils.encodeParameters(params.toString());
        UsersApi usersApi = APIClient.getInstance().createService(UsersApi.class);
        String auth = OkpayUtils.getAuthHeader();

        d0_2 requestBody = d0_2.c(v_2.a_2.b("application/json; charset=utf-8"), encodedStr);
        // The callback holds this fragment, so it can hide the progress dialog, call listener and
        // dismiss the dialog when the reply arrives.
        usersApi.postGiftPoint(auth, requestBody).n(
            new GiftPointCallback(this)
        );
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_coupon_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.a.o = view;
        couponInput = view.findViewById(R.id.et_coupon);
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        couponInput.setOnEditorActionListener(this);
        couponInput.addTextChangedListener(
            new TextWatcher() {
                @Override
                public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public final void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public final void afterTextChanged(Editable editable) {
                    TextView textView;
                    boolean enabled;
                    // With a non-empty field the outline is red and confirm is enabled. Typing "A"
                    // enables it, and deleting it sends the field back to gray and disabled.
                    if (editable.length() > 0) {
                        getCouponInput(CouponDialogFragment.this).setBackgroundResource(R.drawable.bg_oval_empty_red);
                        enabled = true;
                        textView = getConfirmButton(CouponDialogFragment.this);
                    } else {
                        getCouponInput(CouponDialogFragment.this).setBackgroundResource(R.drawable.bg_oval_empty_gray);
                        enabled = false;
                        textView = getConfirmButton(CouponDialogFragment.this);
                    }
                    textView.setEnabled(enabled);
                }
            }
        );
        return builder.a();
    }

    public static EditText getCouponInput(CouponDialogFragment couponDialogFragment) {
        return couponDialogFragment.couponInput;
    }

    public static TextView getConfirmButton(CouponDialogFragment couponDialogFragment) {
        return couponDialogFragment.confirmButton;
    }

    public static ResultCallback getListener(CouponDialogFragment couponDialogFragment) {
        return couponDialogFragment.listener;
    }

    /**
     * Action id 6 closes the dialog without sending the code, and returning true consumes the
     * action. Every other action returns false.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (6 == actionId) {
            getActivity();
            couponInput.getText();
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // Registers the same editor listener that onCreateDialog already set.
        couponInput.setOnEditorActionListener(this);
    }
}
