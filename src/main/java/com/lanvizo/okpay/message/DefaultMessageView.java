/*
 * Static helper that shows a message in the rl_default_container inside a given view, and hides
 * that container again. Both fields are static, so hide acts on the container stored by the most
 * recent show. show must therefore run before the first hide.
 */
package com.lanvizo.okpay.message;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvizo.okpay.R;

public final class DefaultMessageView {
    public static RelativeLayout container;
    private static TextView messageView;

    public static void hide() {
        container.setVisibility(View.GONE);
    }

    public static void show(View view, String message) {
        container = view.findViewById(R.id.rl_default_container);
        messageView = view.findViewById(R.id.tv_default_message);
        messageView.setText(message);
        container.setVisibility(View.VISIBLE);
    }
}
