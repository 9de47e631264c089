/*
 * Dialog button handler that dismisses the dialog without cancelling it, so no cancel listener
 * runs.
 */
package app.callbacks;

import android.content.DialogInterface;

    public final class DismissClickListener implements DialogInterface.OnClickListener { 
 	@Override public  final void onClick(final DialogInterface dialog,final  int entry) {
						dialog.dismiss();
 }
 	public DismissClickListener() { 
 	} 
}
