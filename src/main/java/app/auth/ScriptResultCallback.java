/*
 * Discards the value returned by scripts run through evaluateJavascript.
 */
package app.auth;

import android.webkit.ValueCallback;

public final class ScriptResultCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object obj) {
    }
}
