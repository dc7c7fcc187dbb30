package com.calvira.sdk.util.common;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeated taps: clicks are grouped by key, and a click that comes within the interval of
 * the last accepted click with the same key is "fast".
 */
public class ClickGuard {

    private static final long DEFAULT_INTERVAL_MS = 500;

    private static final Map<String, Long> lastClickTimes = new HashMap<>();

    public static boolean isFastClick(String key) {
        return isFastClick(key, DEFAULT_INTERVAL_MS);
    }

    /**
     * A fast click returns true and does not restart the interval; any other click returns false
     * and is remembered as the last accepted one.
     */
    public static synchronized boolean isFastClick(String key, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClickTimes.get(key);
        if (last != null && now - last < intervalMs) {
            return true;
        }
        lastClickTimes.put(key, now);
        return false;
    }
}
