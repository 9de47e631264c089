/*
 * Alert button handler that closes the alert it belongs to; it keeps the GiftPointCallback it was
 * built with, but onClick uses only the dialog.
 */
package com.lanvizo.okpay.callback;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    public final GiftPointCallback callback;

    public DismissListener(GiftPointCallback giftPointCallback) {
        this.callback = giftPointCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
