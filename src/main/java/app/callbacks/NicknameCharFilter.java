package app.callbacks;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects the whole inserted text if any char in it is not a letter, digit or space, so a card
 * nickname holds no symbols.
 */
public final class NicknameCharFilter implements InputFilter {
    @Override public final CharSequence filter(final CharSequence source, final int start, final int end, final Spanned spanned, final int dstart, final int dend) {
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != ' ') {
                return "";
            }
        }
        // null keeps the inserted text unchanged.
        return null;
    }
}
