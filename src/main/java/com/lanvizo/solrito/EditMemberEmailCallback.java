/*
 * Handles the outcome of a result dialog about changing a member's email. Cancel and reset do
 * nothing. A choice opens the captcha screen in email_modify mode for the held address, launched
 * through the activity's emailUpdatedLauncher.
 */
package com.lanvizo.solrito;

import android.content.Intent;

import app.auth.ResultHandler;

public final class EditMemberEmailCallback implements ResultHandler {

  public final EditMemberInfoActivity.EmailCheckCallback outer;
  public final String email;

  public EditMemberEmailCallback(EditMemberInfoActivity.EmailCheckCallback callback, String email) {
    outer = callback;
    this.email = email;
  }

  @Override
  public void onCancel() {}

  @Override
  public void onReset() {}

  @Override
  public void onChoose(String payload) {
    try {
      Intent intent = new Intent(outer.activity.getApplicationContext(), ForgetPasswordCapchaActivity.class);
      intent.putExtra("data", email);
      intent.putExtra("CAPCHA_TYPE", "email_modify");
      outer.activity.emailUpdatedLauncher.launch(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
