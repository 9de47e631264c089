package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvizo.solrito.MainActivity;

/**
 * Registered by MainActivity for the "reload" broadcast: reloads the current tab.
 */
public final class ReloadReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public ReloadReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshCurrentTab();
    }
}
