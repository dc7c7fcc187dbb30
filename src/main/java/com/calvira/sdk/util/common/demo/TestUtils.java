package com.calvira.sdk.util.common.demo;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.calvira.sdk.AppLogger;

/**
 * Release check run at SDK start.
 */
public class TestUtils {

    /**
     * Warns when the app is a debuggable (test) build, which must not be released.
     */
    public static void releaseTest(Context context) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            AppLogger.getDefault().warn("TestUtils", "当前为可调试的测试包，请勿用于正式发布");
        }
    }
}
