/*
 * Returns the trimmed text of one field as the activity result; no format is checked, so any text
 * that is not blank is accepted.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.callbacks.BaseToolbarActivity;

/**
 * Asks for the new email address and returns it under "UPDATE_EMAIL"; EditMemberInfoActivity then
 * verifies it.
 */
public class UpdateEmailActivity extends BaseToolbarActivity {

  public EditText emailEdit;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_update_email);
    super.onCreate(savedInstanceState);
    titleView.setText(R.string.update_email_title);
    emailEdit = (EditText) findViewById(R.id.et_email);
    TextView sendButton = findViewById(R.id.tv_send);
    sendButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Trimmed so that an input of only spaces counts as empty.
            String email = emailEdit.getEditableText().toString().trim();
            // On empty input the screen stays open with no result set; leaving with Back then
            // gives the default canceled result.
            if (!TextUtils.isEmpty(email)) {
              setResult(RESULT_OK, new Intent().putExtra("UPDATE_EMAIL", email));
              finish();
            }
          }
        });
  }
}
