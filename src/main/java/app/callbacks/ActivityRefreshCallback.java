/*
 * Gives MainActivity a ResultHandler whose reset, choose and cancel outcomes all do the same
 * thing: they dismiss the activity's progress indicator. The chosen string is ignored.
 */
package app.callbacks;

import app.auth.ResultHandler;

import com.lanvizo.solrito.MainActivity;

public final class ActivityRefreshCallback implements ResultHandler { 
 	public final MainActivity activity; 
 	@Override public  final void onReset() {
				activity.dismissProgress();
			}
 	@Override public  final void onChoose(final String str) {
				activity.dismissProgress();
			}
 	@Override public  final void onCancel() {
				activity.dismissProgress();
			}
 	public ActivityRefreshCallback(final MainActivity activity) { 
 		this.activity = activity; 
 	} 
}
