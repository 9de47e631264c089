package com.lanvizo.solrito;

import android.app.Application;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.APIClient;

/**
 * The application: hands the API client its context so refreshed codes are stored, and loads the
 * URL lists that Back is blocked on.
 */
public class SolriToApplication extends Application {

    /** Set once the update check has had its answer; BaseActivity then skips it. */
    public static boolean appActive = false;

    /** Set when the app's screens leave the foreground; BaseActivity.onRestart clears it. */
    public boolean inBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        APIClient.setContext(this);
        AppUtils.loadBlockedUrls(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            inBackground = true;
        }
    }
}
