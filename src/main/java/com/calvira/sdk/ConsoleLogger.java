/*
 * Every level method goes through print, which checks the volatile open flag and writes level, the
 * fixed tag and the caller's tag to System.out; untagged calls pass an empty tag, so warn("net",
 * "x") prints "W/XJ_SDK_CONSOLE: [net]:x" and warn("x") prints "W/XJ_SDK_CONSOLE: []:x". The
 * format variants run MessageFormat only while open, so closed loggers skip the formatting cost.
 * The flag starts false, so nothing prints until init reads a stored true or enable is called.
 */
package com.calvira.sdk;

import android.content.Context;

import java.text.MessageFormat;

/**
 * The secondary logger: prints to the console (System.out) once it is enabled. The switch is
 * stored in preferences, so a logger enabled once stays open after a restart (init reads it back)
 * until release switches it off.
 */
public class ConsoleLogger implements Logger {

    private static final String TAG = "XJ_SDK_CONSOLE";

    private static final String KEY_OPEN = "console_logger_open";

    /**
     * Volatile so that enable or release on one thread is seen by logging calls on any other
     * thread.
     */
    private volatile boolean open = false;

    public ConsoleLogger() {
    }

    private void print(String level, String tag, String message) {
        if (isOpen()) {
            System.out.println(level + "/" + TAG + ": [" + tag + "]:" + message);
        }
    }

    /**
     * A malformed pattern, such as an unbalanced brace, makes MessageFormat throw; the exception
     * is caught here and its stack trace goes to System.err, so the caller never sees it.
     */
    private void printFormat(String level, String tag, String message, Object... args) {
        try {
            if (isOpen()) {
                print(level, tag, MessageFormat.format(message, args));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void debug(String message) {
        print("D", "", message);
    }

    @Override
    public void debug(String tag, String message) {
        print("D", tag, message);
    }

    @Override
    public void info(String message) {
        print("I", "", message);
    }

    @Override
    public void info(String tag, String message) {
        print("I", tag, message);
    }

    @Override
    public void warn(String message) {
        print("W", "", message);
    }

    @Override
    public void warn(String tag, String message) {
        print("W", tag, message);
    }

    @Override
    public void error(String message) {
        print("E", "", message);
    }

    @Override
    public void error(String tag, String message) {
        print("E", tag, message);
    }

    @Override
    public void debugFormat(String tag, String message, Object... args) {
        printFormat("D", tag, message, args);
    }

    @Override
    public void infoFormat(String tag, String message, Object... args) {
        printFormat("I", tag, message, args);
    }

    @Override
    public void warnFormat(String tag, String message, Object... args) {
        printFormat("W", tag, message, args);
    }

    @Override
    public void errorFormat(String tag, String message, Object... args) {
        printFormat("E", tag, message, args);
    }

    /**
     * Same output as info with an empty tag.
     */
    @Override
    public void log(String message) {
        print("I", "", message);
    }

    @Override
    public void trace(Throwable exception) {
        // The stack trace goes to System.out, like the other messages, and only while open.
        if (isOpen()) {
            exception.printStackTrace(System.out);
        }
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    /**
     * Reads back the stored switch.
     */
    @Override
    public void init(Context context) {
        // A missing key reads as false, so a fresh install starts closed.
        open = PrefHelper.getInstance(context).getBoolean(KEY_OPEN, false);
    }

    @Override
    public void enable(Context context) {
        // The flag is set before the preference is written, so messages from this run print at
        // once, and the stored true makes init reopen the logger after a restart.
        open = true;
        PrefHelper.getInstance(context).putBoolean(KEY_OPEN, true);
    }

    @Override
    public void release(Context context) {
        open = false;
        PrefHelper.getInstance(context).putBoolean(KEY_OPEN, false);
    }
}
