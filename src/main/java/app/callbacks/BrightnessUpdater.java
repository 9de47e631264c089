/*
 * Runnable that writes its stored brightness into the given LayoutParams object itself and
 * reapplies it to the activity's window. Window brightness runs from 0 to 1, and a negative value
 * means the system default.
 */
package app.callbacks;

import android.view.WindowManager;

import com.lanvizo.solrito.MainActivity;

    public final class BrightnessUpdater implements Runnable { 
 	public final BaseActivity activity; 
 	public final WindowManager.LayoutParams layoutParams; 
 	public final float brightness; 
 	@Override public  final void run() {
							layoutParams.screenBrightness = brightness;
							activity.getWindow().setAttributes(layoutParams);
	}
 	public BrightnessUpdater(final MainActivity activity,final WindowManager.LayoutParams lp,final float brightness) { 
 		this.activity = activity; 
 		this.layoutParams = lp; 
 		this.brightness = brightness; 
 	} 
}
