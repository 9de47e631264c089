/*
 * A SetPasswordFragment's submit button is rechecked by this TextWatcher each time a watched
 * password field changes, and only afterTextChanged does any work.
 */
package app.auth;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Enables the submit button only when the password is not empty and both inputs match.
 */
public final class PasswordMatchWatcher
        implements TextWatcher {
    public final SetPasswordFragment set_password_fragment;

    @Override
    public final void afterTextChanged(Editable s) {
        boolean enabled = false;
        View button;
        // An empty first field keeps the button disabled even when both fields are blank and so
        // technically equal.
        if (this.set_password_fragment.passwordInput.getText().length() == 0) {
            button = set_password_fragment.submitButton;
        } else
            if (set_password_fragment.passwordInput.getText().toString().equals(set_password_fragment.checkPasswordInput.getText().toString())) {
                button = set_password_fragment.submitButton;
                enabled = true;
            } else {
                button = set_password_fragment.submitButton;

            }

        button.setEnabled(enabled);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public PasswordMatchWatcher(SetPasswordFragment set_password_fragment) {
        super();
        this.set_password_fragment = set_password_fragment;
    }

}
