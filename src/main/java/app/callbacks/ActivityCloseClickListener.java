package app.callbacks;

import android.app.Activity;
import android.view.View;

/**
 * Closes the given activity when its view is tapped (the close button of a full-screen page).
 */
public final class ActivityCloseClickListener implements View.OnClickListener {
    public final Activity activity;

    public ActivityCloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
