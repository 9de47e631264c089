/*
 * Dialog button listener that cancels, and so closes, the dialog it belongs to.
 */
package com.lanvizo.solrito;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    // 取消時不做任何處理
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
