/*
 * Hides the return screen's keyboard when the editor reports a finishing action or an Enter key
 * event, and reports the event as handled so the default action is skipped.
 */
package com.lanvizo.solrito;

import android.view.KeyEvent;
import android.widget.TextView;

import app.solrito.util.AppUtils;

public final class ReturnEditorActionListener implements TextView.OnEditorActionListener {
    public final ReturnActivity.ReturnSectionAdapter.EditHolder holder;

    public ReturnEditorActionListener(ReturnActivity.ReturnSectionAdapter.EditHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Done, next and go actions, or the enter key, close the keyboard
        if (actionId != 6 && actionId != 5 && actionId != 2) {
            if (event != null) {
                // 66 is KeyEvent.KEYCODE_ENTER; other keys and null events return false and let
                // the default handling run.
                if (event.getKeyCode() == 66) {
                    AppUtils.hideKeyboard(this.holder.sectionAdapter.returnActivity);
                    return true;
                }
            }

            return false;
        } else {
            AppUtils.hideKeyboard(this.holder.sectionAdapter.returnActivity);
            return true;
        }
    }
}
