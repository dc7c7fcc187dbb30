/*
 * Logger that writes to Android's Log at debug, info, warn and error levels. It has plain and
 * MessageFormat variants, and one-argument forms that reuse TAG as the bracketed tag. Each write
 * first checks isOpen, which reads the shared SdkConfig.debugLogEnabled flag. enable is the only
 * method here that sets that flag, while init and release do nothing. log is routed to info.
 */
package com.calvira.sdk;

import android.content.Context;
import android.util.Log;

import java.text.MessageFormat;

/**
 * All output goes under the single tag XJ_SDK_LOG, and the caller's tag is placed in brackets in
 * the message. Nothing is printed unless SdkConfig.debugLogEnabled is set.
 */
public class LogPrinter implements Logger {

    /**
     * The one-argument methods also pass this value as the tag, so their lines read
     * "[XJ_SDK_LOG]:message" under the XJ_SDK_LOG tag.
     */
    private static String TAG = "XJ_SDK_LOG";

    @Override
    public void debug(String message) {
        debug(TAG, message);
    }


    @Override
    public void log(String message) {
        info(message);
    }

    @Override
    public boolean isOpen() {
        // The flag is read on every call, so a change to it takes effect at once for every
        // instance.
        return SdkConfig.debugLogEnabled;
    }

    @Override
    public void debugFormat(String tag, String message, Object... args) {
        // The tag and message are joined before formatting, so a quote or brace in the tag is read
        // as MessageFormat syntax. For example, tag "A", message "id={0}" and argument 7 give
        // "[A]:id=7". A malformed pattern raises IllegalArgumentException, which is caught and
        // printed rather than passed to the caller.
        try {
            if (isOpen()) {
                Log.d(TAG, MessageFormat.format("[" + tag + "]:" + message, args));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void error(String message) {
        error(TAG, message);
    }

    @Override
    public void debug(String tag, String message) {
        if (isOpen()) {
            Log.d(TAG, "[" + tag + "]:" + message);
        }
    }

    @Override
    public void error(String tag, String message) {
        if (isOpen()) {
            Log.e(TAG, "[" + tag + "]:" + message);
        }
    }

    @Override
    public void warn(String message) {
        warn(TAG, message);
    }

    @Override
    public void warn(String tag, String message) {
        if (isOpen()) {
            Log.w(TAG, "[" + tag + "]:" + message);
        }
    }

    @Override
    public void warnFormat(String tag, String message, Object... args) {
        try {
            if (isOpen()) {
                // Same join-then-format order as debugFormat, so the tag and message must together
                // form a valid MessageFormat pattern.
                Log.w(TAG, MessageFormat.format("[" + tag + "]:" + message, args));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void infoFormat(String tag, String message, Object... args) {
        try {
            if (isOpen()) {
                Log.i(TAG, MessageFormat.format("[" + tag + "]:" + message, args));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void errorFormat(String tag, String message, Object... args) {
        try {
            if (isOpen()) {
                Log.e(TAG, MessageFormat.format("[" + tag + "]:" + message, args));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void info(String message) {
        info(TAG, message);
    }

    @Override
    public void info(String tag, String message) {
        if (isOpen()) {
            Log.i(TAG, "[" + tag + "]:" + message);
        }
    }

    @Override
    public void trace(Throwable exception) {
        // Prints through Throwable.printStackTrace rather than through Log, so the stack does not
        // carry the XJ_SDK_LOG tag.
        if (isOpen()) {
            exception.printStackTrace();
        }
    }

    @Override
    public void init(Context context) {

    }

    /**
     * Opens this logger by switching on SdkConfig.debugLogEnabled.
     */
    @Override
    public void enable(Context context) {
        SdkConfig.debugLogEnabled = true;
    }

    @Override
    public void release(Context context) {
    }
}
