package com.calvira.sdk.util.common;

import android.util.Log;

import com.calvira.sdk.SdkConfig;

/**
 * Plain logcat output under the tag XJ_LOG (or the caller's tag), printed only while
 * SdkConfig.debugLogEnabled is on. The debugM forms add the calling method and line.
 */
public class LogUtil {

    private static final String TAG = "XJ_LOG";

    public static void i(String message) {
        if (SdkConfig.debugLogEnabled) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void e(String message) {
        if (SdkConfig.debugLogEnabled) {
            Log.e(TAG, String.valueOf(message));
        }
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        if (SdkConfig.debugLogEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void debugM(String message) {
        debugM(TAG, message);
    }

    /**
     * Example: debugM("pay", "doBack") from XJPayActivity.doBack prints "XJPayActivity.doBack(XJPayActivity.java:634): doBack".
     */
    public static void debugM(String tag, String message) {
        if (SdkConfig.debugLogEnabled) {
            Log.d(tag, callerOf(LogUtil.class.getName()) + ": " + message);
        }
    }

    private static String callerOf(String ownClass) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            if (!element.getClassName().equals(ownClass)) {
                String className = element.getClassName();
                return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName()
                        + "(" + element.getFileName() + ":" + element.getLineNumber() + ")";
            }
        }
        return "";
    }
}
