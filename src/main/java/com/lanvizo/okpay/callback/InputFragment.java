/*
 * Base fragment providing watchMinLength. That method re-evaluates a button's enabled state after
 * every edit of an input.
 */
package com.lanvizo.okpay.callback;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

public class InputFragment extends Fragment {
    public final void watchMinLength(Button button, EditText editText, int minLength) {
        editText.addTextChangedListener(
            new TextWatcher() {
                @Override
                public final void afterTextChanged(Editable editable) {
                    // With minLength 1, "" disables the button and "5" enables it. Nothing runs
                    // until the first edit, so the button starts in whatever state the layout
                    // gives it.
                    boolean enabled = editable.length() >= minLength;
                    button.setEnabled(enabled);
                }
                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            }
        );
    }
}
