package com.calvira.sdk;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts each test, as a new process starts, without an uncaught-exception handler. The game's
 * Application installs the SDK's crash handler and Bugly's over the JVM-wide default, each
 * handing on to the one it found; left from test to test (and from one Robolectric sandbox's
 * copies to another's) they would hand a crash on to each other in a loop. Registered in pom.xml.
 */
public class CrashHandlerReset extends RunListener {

    @Override
    public void testStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
