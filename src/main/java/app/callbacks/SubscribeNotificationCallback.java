/*
 * Closes out a notification-subscription save for SettingActivity. Every outcome dismisses
 * progress and re-enables the switch. onCancel records the switch state in the cached profile, and
 * onReset flips the switch back.
 */
package app.callbacks;

import app.auth.ResultHandler;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.SettingActivity;

public final class SubscribeNotificationCallback implements ResultHandler { 
 	public final SettingActivity activity; 
 	@Override public  final void onChoose(final String repoId) {
				activity.dismissProgress();
				activity.notificationSwitch.setEnabled(true);
			}
 	@Override public  final void onCancel() {
				activity.dismissProgress();
				activity.notificationSwitch.setEnabled(true);
			    // A checked switch is stored as "y", an unchecked one as "n".
			    final String subscribed = activity.notificationSwitch.isChecked() ? "y" : "n";
			    AppUtils.profile.subscribe_notification = subscribed;
			}
 	@Override public  final void onReset() {
				activity.dismissProgress();
				activity.notificationSwitch.setEnabled(true);
				// A failed save puts the switch back without sending another request.
				activity.revertingSwitch = true;
				activity.notificationSwitch.setChecked(!activity.notificationSwitch.isChecked());
				// setChecked notifies the change listener before returning, so clearing the flag
				// right after covers that call.
				activity.revertingSwitch = false;
			}
 	public SubscribeNotificationCallback(final SettingActivity activity) { 
 		this.activity = activity; 
 	} 
}
