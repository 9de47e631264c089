/*
 * Screen where the user enters a cellphone number as a recommendation. A send tap with non-empty
 * text shows the progress dialog and calls submitRecommend. submitRecommend sends the account,
 * code, the number as "recommend" and task 1 as JSON through SetAdditionApiTool.patchSetAddition.
 * All three callback methods dismiss the dialog; only onConfirm also shows the alert 恭喜您! / 獲得500
 * OK點 ("Congratulations! / 500 OK points earned"), whose button goes back.
 */
package com.lanvizo.okpay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvizo.okpay.api.SetAdditionApiTool;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRecommendActivity extends TitleBarActivity {
    private TextView sendButton;
    private EditText cellphoneInput;

    private void submitRecommend(String recommend) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", OkpayUtils.mAccount);
            jsonObject.put("code", OkpayUtils.mCode);
            jsonObject.put("recommend", recommend);
            // task is sent as the JSON number 1, not the string "1".
            jsonObject.put("task", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // activity refers to this screen and is used by the anonymous callback below.
        final UpdateRecommendActivity activity = this;
        SetAdditionApiTool.patchSetAddition(this, jsonObject.toString(), new ResultCallback() {
            @Override
            public void onSuccess(String message) {
                // onSuccess only dismisses the dialog; it shows no alert and does not navigate.
                activity.dismissProgressDialog();
            }

            @Override
            public void onConfirm() {
                activity.dismissProgressDialog();
                OkpayUtils.showAlert(activity, "恭喜您!", "獲得500 OK點", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The screen is left only after the user acknowledges the alert.
                        activity.onBackPressed();
                    }
                });
            }

            @Override
            public void onFailure() {
                activity.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_recommend);

        super.onCreate(savedInstanceState);

        titleText.setText(R.string.update_recommend_title);

        cellphoneInput = findViewById(R.id.et_cellphone);
        sendButton = findViewById(R.id.tv_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cellphone = getCellphoneInput().getEditableText().toString();
                // Empty input does nothing: no dialog and no request. Whitespace-only text is not
                // empty for TextUtils.isEmpty, so it is sent.
                if (!TextUtils.isEmpty(cellphone)) {
                    showProgressDialog();
                    submitRecommend(cellphone);
                }
            }
        });
    }

    public EditText getCellphoneInput() {
        return cellphoneInput;
    }
}
