/*
 * Dialog button handler that cancels rather than dismisses, so any cancel listener set on the
 * dialog also runs.
 */
package app.callbacks;

import android.content.DialogInterface;

    public final class CancelClickListener implements DialogInterface.OnClickListener {

        @Override public  final void onClick(final DialogInterface dialog,final  int which) {
						dialog.cancel();
					}

        public CancelClickListener() {
        }
    }
