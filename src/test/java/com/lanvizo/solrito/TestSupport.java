package com.lanvizo.solrito;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.solrito.util.AppUtils;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** Shared test steps: a fresh stand-in with the app pointed at it, and waiting on the main looper. */
public final class TestSupport {

    static {
        // Retrofit hands its callbacks to the main thread only on Android, which it tells by this
        System.setProperty("java.vm.name", "Dalvik");
    }

    private TestSupport() {
    }

    /** Starts the stand-in, points the app at it and forgets any member state kept in statics. */
    public static Backend backend() throws Exception {
        AppUtils.userName = null;
        AppUtils.account = null;
        AppUtils.profile = null;
        // Android starts the manifest's providers (Facebook's SDK start among them) before the
        // app; Robolectric leaves that to the test. Facebook's servers can't be reached from here.
        com.facebook.FacebookSdk.setExecutor(command -> { });
        org.robolectric.Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        // The app's progress dialog is one fragment for the whole process: not left on an
        // earlier test's screens
        Backend.setStatic("app.auth.ProgressDialogFragment", "instance", null);
        Backend.setStatic("com.lanvizo.okpay.callback.ProgressDialogFragment", "instance", null);
        return Backend.start().pointApp();
    }

    /**
     * Waits for the start of the given screen and returns its intent; other starts before it (the
     * launcher's notification permission request, say) are passed over.
     */
    public static Intent started(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * A member's way to a member center cell: the launcher's drawer profile row, then the grid
     * cell; returns the screen that the cell starts.
     */
    public static Intent memberCenterCell(int position) {
        MainActivity main = StartTest.launch();
        main.findViewById(R.id.rl_nav_profile).performClick();
        SolritoMemberCenterActivity center = Robolectric.buildActivity(SolritoMemberCenterActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView grid = center.gridRecycler;
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(center).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
