package com.belronia.sdk.analysis;

/** The private analytics log switch (XJ_ANALYSIS/XJ_ANALYSIS_LOG_PRIVATE). */
public final class LogSwitch {
    public static boolean enabled;
}
