/*
 * Dialog button handler for SettingActivity that opens the system app-details settings screen for
 * this app. It uses a "package:" URI made from the running package name, and the pressed button is
 * ignored.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanvizo.solrito.SettingActivity;

public final class SettingsAppDetailsListener implements DialogInterface.OnClickListener { 
 	public final SettingActivity activity; 
 	@Override public  final void onClick(final DialogInterface dialog,final  int which) {
						activity.startActivity(new Intent(
								android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 
								Uri.parse("package:" + activity.getPackageName())));

					}
 	public SettingsAppDetailsListener(final SettingActivity activity) { 
 		this.activity = activity; 
 	} 
}
