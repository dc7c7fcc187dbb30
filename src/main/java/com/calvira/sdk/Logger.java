package com.calvira.sdk;

import android.content.Context;

/**
 * SDK logger handed out by AppLogger. The *Format methods take a MessageFormat pattern and its
 * arguments; the others print the message as given.
 */
public interface Logger {

    void debug(String message);

    void debug(String tag, String message);

    void info(String message);

    void info(String tag, String message);

    void warn(String message);

    void warn(String tag, String message);

    void error(String message);

    void error(String tag, String message);

    void debugFormat(String tag, String message, Object... args);

    void infoFormat(String tag, String message, Object... args);

    void warnFormat(String tag, String message, Object... args);

    void errorFormat(String tag, String message, Object... args);

    void log(String message);

    void trace(Throwable exception);

    boolean isOpen();

    void init(Context context);

    void enable(Context context);

    void release(Context context);
}
