package com.lanvizo.solrito;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.auth.WebHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import standin.Backend;

/**
 * The start command: the host's part and no more. Starts the backend stand-in, points the app at
 * it, starts the launcher activity with the launcher intent, runs the main looper and prints what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Backend backend = TestSupport.backend();
        try {
            MainActivity activity = StartTest.launch();
            TestSupport.waitFor("the start's requests", () -> !backend.log.isEmpty());
            System.out.println("== " + activity.getClass().getName() + " (backend " + backend.url() + ")");
            print(activity.getWindow().getDecorView(), "");
            int tab = activity.viewPager.getCurrentItem();
            System.out.println("selected tab: " + tab);
            Object page = activity.fragments.get(tab);
            if (page instanceof WebHomeFragment) {
                System.out.println("tab " + tab + " loaded: " + shadowOf(((WebHomeFragment) page).webView).getLastLoadedUrl());
            }
            System.out.println("requests: " + backend.log);
        } finally {
            backend.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            System.out.println(indent + "button: " + view.getContentDescription() + (view.isSelected() ? " (selected)" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
