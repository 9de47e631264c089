/*
 * Lets the user set a new password. The send button routes to onClick, which checks the two
 * entries with AppUtils.validatePassword. If they pass, it shows progress and calls
 * PasswordApiTool.setPassword.
 */
package com.lanvizo.solrito;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvizo.solrito.api.PasswordApiTool;

import app.auth.ResultHandler;
import app.callbacks.BaseToolbarActivity;

import app.solrito.util.AppUtils;

public class UpdatePasswordActivity extends BaseToolbarActivity {
  public TextView sendButton;
  public EditText passwordEdit;
  public EditText passwordCheckEdit;

  @Override
  public void onClick(View v) {
    // The base handler runs for every click. The rest acts only when the click is on the send
    // button.
    super.onClick(v);
    if (v.equals(sendButton)
        && AppUtils.validatePassword(
            this,
            passwordEdit.getEditableText().toString(),
            passwordCheckEdit.getEditableText().toString())) {
      showProgress();
      PasswordApiTool.setPassword(
          this,
          passwordEdit.getEditableText().toString(),
          passwordCheckEdit.getEditableText().toString(),
          new ResultHandler() {
            // onCancel closes the progress and the screen. onReset closes only the progress and
            // leaves the form open. onChoose does nothing.
            @Override
            public void onCancel() {
              dismissProgress();
              finish();
            }

            @Override
            public void onReset() {
              dismissProgress();
            }

            @Override
            public void onChoose(String payload) {}
          });
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_update_password);
    super.onCreate(savedInstanceState);
    titleView.setText("修改密碼");
    sendButton = (TextView) findViewById(R.id.tv_send);
    passwordEdit = (EditText) findViewById(R.id.et_password);
    passwordCheckEdit = (EditText) findViewById(R.id.et_password_check);
    // The activity itself is the listener, so taps reach the onClick override above.
    sendButton.setOnClickListener(this);
  }
}
