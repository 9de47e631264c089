/*
 * Enables a button only while the watched text holds at least minLength characters, rechecking
 * after every edit. The other two TextWatcher hooks do nothing.
 */
package app.auth;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public final class MinLengthWatcher implements TextWatcher {

    public final int minLength;
    public final Button button;

    public MinLengthWatcher(int minLength, Button button) {
        this.minLength = minLength;
        this.button = button;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // With minLength 10, nine characters disable the button and ten enable it. Its state isn't
        // touched before the first edit.
        boolean enabled = s.length() >= minLength;
        button.setEnabled(enabled);
    }
}
