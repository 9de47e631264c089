/*
 * Dialog button handler with no action. An AlertDialog still closes itself when the button is
 * pressed.
 */
package app.callbacks;

import android.content.DialogInterface;

    public final class NoOpClickListener implements DialogInterface.OnClickListener { 
 	@Override public  final void onClick(final DialogInterface dialog,final  int which) {}
 	public NoOpClickListener() { 
 	} 
}
