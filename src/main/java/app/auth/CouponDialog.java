/*
 * Redeems a typed serial code for gift points. Confirm builds a JSON body with the user name,
 * account and typed code, encrypts it with AppUtils, and posts it with a basic-auth header.
 * GiftPointCallback then reports the outcome to couponListener and dismisses the dialog. The host
 * activity must be a BaseProgressActivity for the progress indicator, and a CouponListener for the
 * keyboard Done action.
 */
package app.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;

import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.BaseProgressActivity;
import app.solrito.util.AppUtils;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 序號兌換 Dialog
 */
public class CouponDialog extends DialogFragment
        implements TextView.OnEditorActionListener, View.OnClickListener  {

    // 序號
    public EditText couponInput;

    // 確認
    public TextView confirmButton;

    // 取消
    public TextView cancelButton;

    /**
     * Told the redemption result by GiftPointCallback: onChoose with the awarded points on
     * success, onReset otherwise. It must be set before confirming, because the callback calls it
     * directly.
     */
    public ResultHandler couponListener;

    @Override
    public void onClick(View v) {
        // Only the two buttons use this listener, so any view other than cancel is treated as
        // confirm.
        if (v.equals(cancelButton)) {
            this.dismiss();
        }
        else {
            JSONObject json = new JSONObject();
            try {
                // The typed code goes under storepointno, and code carries the user name. A
                // JSONException is only logged, so the request still goes out with whichever
                // fields were set.
                json.putOpt("code", AppUtils.userName);
                json.putOpt("account", AppUtils.account);
                json.putOpt("storepointno", couponInput.getEditableText().toString());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            ((BaseProgressActivity)getActivity()).showProgress();

            // JSON 字串加密
            String content = AppUtils.encrypt(json.toString());

            UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
            String header = AppUtils.getBasicAuthHeader();
            // The encrypted string is sent with a JSON media type. The dialog stays open until the
            // callback dismisses it.
            usersApi.postGiftPoint(header, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content))
                    .enqueue(new GiftPointCallback(this));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done sends no redemption request. It hands control to the host activity through
        // CouponListener, which the cast requires the activity to implement, and closes the
        // dialog. Other actions return false so default handling applies.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            CouponListener listener = (CouponListener)getActivity();
            listener.onCouponEntered();
            this.dismiss();
            return true;
        } else {
            return false;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View alertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_coupon_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(alertView);

        // 序號輸入
        couponInput = alertView.findViewById(R.id.et_coupon);

        // 確認
        confirmButton = alertView.findViewById(R.id.btn_confirm);

        // 取消
        cancelButton = alertView.findViewById(R.id.btn_cancel);

        confirmButton.setOnClickListener(this);

        cancelButton.setOnClickListener(this);

        couponInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled only while the field has text, and the field's outline
                // drawable switches at the same moment. Before the first edit, the button's state
                // comes from the layout.
                if (s.length() > 0) {
                    couponInput.setBackgroundResource(R.drawable.bg_oval_empty_red);
                    confirmButton.setEnabled(true);
                } else {
                    couponInput.setBackgroundResource(R.drawable.bg_oval_empty_gray);
                    confirmButton.setEnabled(false);
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        couponInput.setOnEditorActionListener(this);
    }

    /**
     * 序號輸入完成時由宿主 Activity 處理
     */
    public interface CouponListener {
        void onCouponEntered();
    }
}
