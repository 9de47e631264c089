/*
 * Does nothing on click, so as the recommend dialog's fill-in button it only closes the dialog.
 */
package app.auth;

import android.content.DialogInterface;

public final class FillInClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
