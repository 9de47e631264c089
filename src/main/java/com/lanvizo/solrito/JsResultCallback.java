package com.lanvizo.solrito;

import android.webkit.ValueCallback;

public final class JsResultCallback implements ValueCallback<String> {

  @Override
  public final void onReceiveValue(String s) {
    // The script result is not used.
  }
}
