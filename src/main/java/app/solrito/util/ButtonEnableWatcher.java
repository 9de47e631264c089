/*
 * Enables button only while both the watched field and editText hold text and one of them has at
 * least 10 characters, rechecking after each edit to the field this watcher is attached to. kind
 * chooses which side needs 10 characters: with kind 0, a watched field of 10 characters and an
 * editText holding one character enable the button.
 */
package app.solrito.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

public final class ButtonEnableWatcher implements TextWatcher {

    public final EditText editText;
    public final Button button;
    /** 0: the watched field is the phone and editText the password; 1: the other way round. */
    public final int kind;

    public ButtonEnableWatcher(EditText editText, Button button) {
        this(editText, button, 0);
    }

    public ButtonEnableWatcher(EditText editText, Button button, int kind) {
        this.editText = editText;
        this.button = button;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}

    @Override
    public final void onTextChanged(CharSequence s, int i, int i1, int i2) {}

    @Override
    public final void afterTextChanged(Editable editable) {
        boolean isValid = kind == 0 ? editable.length() >= 10 && editText.getText().length() > 0
                : editable.length() > 0 && editText.getText().length() >= 10;
        button.setEnabled(isValid);
    }
}
