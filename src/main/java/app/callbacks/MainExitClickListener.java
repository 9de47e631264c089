package app.callbacks;

import android.content.DialogInterface;

import com.lanvizo.solrito.MainActivity;

/**
 * The maintenance dialog's button: every service is paused, so the app closes.
 */
public final class MainExitClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public MainExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
