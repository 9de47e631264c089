package com.lanvizo.solrito;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.solrito.util.AppUtils;

import java.util.function.BooleanSupplier;

import standin.Backend;

/** Shared test steps: a fresh stand-in with the app pointed at it, and waiting on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in, points the app at it and forgets any member state kept in statics. */
    public static Backend backend() throws Exception {
        AppUtils.userName = null;
        AppUtils.account = null;
        AppUtils.profile = null;
        return Backend.start().pointApp();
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
