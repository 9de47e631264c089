package com.lanvizo.solrito;

import android.content.DialogInterface;

/**
 * Cancel only needs the dialog's own dismissal, so this does nothing.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    // 取消時不做任何處理
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
