/*
 * Base activity that pins text to the default font size and remembers the system screen
 * brightness. On each resume it asks Google Play whether an update exists, until
 * SolriToApplication.appActive becomes true. The Play result goes to DispatchCallback kind 0,
 * which may start the version lookup handled by AppUpdateCheckCallback. onRestart also clears the
 * application's inBackground flag when the activity comes back from the background.
 */
package app.callbacks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.SolriToApplication;

    /**
 * 活動物件基底類別，負責物件的生命週期
 */
public class BaseActivity extends AppCompatActivity {
    public int savedBrightness;
    @Override public void onCreate(final Bundle bundle) {
        Configuration configuration = getResources().getConfiguration();
            // Resetting fontScale to 1 and scaledDensity to density makes sp sizes equal dp sizes.
            // With a user font scale of 1.3, scaledDensity drops from 1.3 × density to density,
            // and this happens before super.onCreate.
            if (configuration.fontScale != 1) {
                configuration.fontScale = 1;
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                displayMetrics.scaledDensity = configuration.fontScale * displayMetrics.density;
                getResources().updateConfiguration(configuration, displayMetrics);
            }
        super.onCreate(bundle);
        ContentResolver cr = getContentResolver();
        try {
            // Settings.System.getInt without a default throws when the setting is absent, which
            // leaves savedBrightness at 0.
            savedBrightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            savedBrightness = 0;
            e.printStackTrace();
        }
    }

    @Override public void onResume() {
        super.onResume();
        if (!SolriToApplication.appActive) {
            Context context = getBaseContext();
            // Play's factory keeps one shared update manager on the application context
            AppUpdateManager updateManager = AppUpdateManagerFactory.create(context);
            updateManager.getAppUpdateInfo().addOnSuccessListener(new DispatchCallback(0, this));
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public final void onRestart() {
        super.onRestart();
        boolean appToForeground = ((SolriToApplication) getApplication()).inBackground;
        // The flag is cleared here, so this branch runs once per return from the background.
        if (appToForeground) {
            ((SolriToApplication) getApplication()).inBackground = false;
            if (TextUtils.isEmpty(AppUtils.getPreference(this, "version_name"))) {

            }
        }
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override public final void onStop() {
        super.onStop();
    }
}
