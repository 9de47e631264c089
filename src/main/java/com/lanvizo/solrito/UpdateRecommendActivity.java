/*
 * Sends the entered cellphone number as the recommend value for the stored account. On tap, a JSON
 * object with account, code, recommend and task is built. It is passed to
 * SetAdditionApiTool.patchSetAddition, and the result goes to an UpdateRecommendCallback.
 */
package com.lanvizo.solrito;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvizo.solrito.api.SetAdditionApiTool;

import app.callbacks.BaseToolbarActivity;
import app.callbacks.UpdateRecommendCallback;

import app.solrito.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRecommendActivity extends BaseToolbarActivity {

  public EditText cellphoneEdit;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_update_recommend);
    super.onCreate(savedInstanceState);
    titleView.setText(R.string.update_recommend_title);
    cellphoneEdit = (EditText) findViewById(R.id.et_cellphone);
    TextView sendButton = findViewById(R.id.tv_send);
    sendButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String cellphone = cellphoneEdit.getEditableText().toString();
            // An empty field does nothing, not even showing progress.
            if (!TextUtils.isEmpty(cellphone)) {
              showProgress();
              JSONObject jsonObject = new JSONObject();
              try {
                jsonObject.put("account", AppUtils.account);
                // code carries AppUtils.userName, recommend carries the typed number, and task is
                // fixed at 1.
                jsonObject.put("code", AppUtils.userName);
                jsonObject.put("recommend", cellphone);
                jsonObject.put("task", 1);
              } catch (JSONException e) {
                e.printStackTrace();
              }
              // The JSON goes out as plain text, unlike the encrypted payment-detail requests.
              SetAdditionApiTool.patchSetAddition(
                  UpdateRecommendActivity.this, jsonObject.toString(), new UpdateRecommendCallback(UpdateRecommendActivity.this));
            }
          }
        });
  }
}
