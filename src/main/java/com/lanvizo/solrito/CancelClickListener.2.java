package com.lanvizo.solrito;

import android.content.DialogInterface;

/**
 * Shared dialog button listener that only cancels its dialog.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
