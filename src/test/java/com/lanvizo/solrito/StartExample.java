package com.lanvizo.solrito;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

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
            int tab = activity.viewPager.getCurrentItem();
            // The current tab's fragment view is passed down so that print() can skip the pager's
            // other pages.
            print(activity.getWindow().getDecorView(), "", ((Fragment) activity.fragments.get(tab)).getView());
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

    /** Prints the views on screen: the pager's current page only, a closed drawer not at all. */
    private static void print(View view, String indent, View currentPage) {
        // A view that is not visible ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getParent() instanceof ViewPager && view != currentPage) {
            return;
        }
        // A drawer's sliding child has a nonzero gravity in its layout params, so content views
        // with gravity 0 are never skipped here.
        if (view.getParent() instanceof DrawerLayout
                && ((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity != 0
                && !((DrawerLayout) view.getParent()).isDrawerVisible(view)) {
            return;
        }
        // Empty texts are left out; image buttons are named by their content description and
        // marked when selected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            System.out.println(indent + "button: " + view.getContentDescription() + (view.isSelected() ? " (selected)" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ", currentPage);
            }
        }
    }
}
