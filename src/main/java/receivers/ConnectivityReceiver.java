package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.MainActivity;

/**
 * Registered by MainActivity while it is resumed: when the network comes back the current tab is
 * reloaded, when it is gone the no-network dialog is shown.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public ConnectivityReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            activity.refreshCurrentTab();
        } else {
            AppUtils.showNoNetworkDialog(activity);
        }
    }
}
