package com.calvira.sdk;

import android.os.Looper;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers of the start jobs: run the main looper (clock included, for postDelayed work and
 * the dialogs' fade-in) until something holds, and catch the process exit the SDK ends with.
 */
public final class StartHarness {

    private StartHarness() {
    }

    /** Runs the main looper in 50 ms steps until the condition holds, at most 10 s; returns it. */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
    }

    /** Lets the main looper's clock run on (e.g. past a dialog's 300 ms fade-in). */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static final class ExitCalled extends SecurityException {
    }

    /**
     * Runs the action; true when it ended the JVM (System.exit), which is stopped here.
     */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        try {
            action.run();
            return false;
        } catch (ExitCalled e) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
