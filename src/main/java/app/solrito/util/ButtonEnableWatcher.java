package app.solrito.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

public final class ButtonEnableWatcher implements TextWatcher {

    public final EditText editText;
    public final Button button;

    public ButtonEnableWatcher(EditText editText, Button button) {
        this.editText = editText;
        this.button = button;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}

    @Override
    public final void onTextChanged(CharSequence s, int i, int i1, int i2) {}

    @Override
    public final void afterTextChanged(Editable editable) {
        boolean isValid = editable.length() >= 10 && editText.getText().length() > 0;
        button.setEnabled(isValid);
    }
}
