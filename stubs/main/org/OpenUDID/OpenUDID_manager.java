/*
 * Stand-in for the OpenUDID library (org.OpenUDID), which no registry serves. sync() keeps one
 * random device id in preferences, as the library does when no other app offers one; the app
 * never reads the id.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public final class OpenUDID_manager {
    private OpenUDID_manager() {
    }

    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        if (prefs.getString("openudid", null) == null) {
            prefs.edit().putString("openudid", Long.toHexString(new SecureRandom().nextLong())).apply();
        }
    }
}
