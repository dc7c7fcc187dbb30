package com.belronia.sdk.analysis;

/** Holds the analytics listener that EventReporter tells about each upload. */
public final class ListenerHolder {
    public static ListenerHolder instance;

    public AnalysisCallback listener;
}
