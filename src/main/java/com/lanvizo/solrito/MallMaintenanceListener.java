/*
 * Dialog click listener whose handler does nothing when a button is pressed.
 */
package com.lanvizo.solrito;

import android.content.DialogInterface;

public final class MallMaintenanceListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
