package com.lanvizo.solrito;

import android.webkit.ValueCallback;

/**
 * Result callback for the script run by updateUserInfo.
 */
public final class GameEvaluateCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object o) {
    }
}
