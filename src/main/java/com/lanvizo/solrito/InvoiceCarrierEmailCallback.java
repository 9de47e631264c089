/*
 * Handles the outcome of a result dialog for the invoice carrier list. Cancel and reset do
 * nothing. A choice opens the captcha screen with the stored email and the email_modify type, and
 * the result comes back through the activity's profileUpdateLauncher.
 */
package com.lanvizo.solrito;

import android.content.Intent;

import app.auth.ResultHandler;

public final class InvoiceCarrierEmailCallback implements ResultHandler {

  public final InvoiceCarrierListActivity.EmailCheckCallback outer;
  public final String email;

  public InvoiceCarrierEmailCallback(InvoiceCarrierListActivity.EmailCheckCallback callback, String email) {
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
      outer.activity.profileUpdateLauncher.launch(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
