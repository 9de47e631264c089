/*
 * Contract for reporting whether a named action succeeded or failed.
 */
package app.auth;

import android.content.Context;

public interface ActionCallback {
    public void onSuccessCallback(String action, Context context);

    public void onFailureCallback(String action, Context context);
}
