/*
 * Dialog button handler for MainActivity that opens the system app-details settings screen for
 * this app. The screen is addressed by a "package:" URI built from the running package name, and
 * which button was pressed is ignored.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanvizo.solrito.MainActivity;

public final class AppSettingsOpenListener implements DialogInterface.OnClickListener { 
 	public final MainActivity activity; 
 	@Override public  final void onClick(final DialogInterface dialog,final  int entry) {
						activity.startActivity(new Intent(
								android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 
								Uri.parse("package:" + activity.getPackageName())));
 }
 	public AppSettingsOpenListener(final MainActivity activity) { 
 		this.activity = activity; 
 	} 
}
