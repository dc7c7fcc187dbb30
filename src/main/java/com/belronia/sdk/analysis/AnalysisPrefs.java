/*
 * Holds one process-wide wrapper around the XJ_ANALYSIS preferences, exposing the preferences and
 * a single shared editor; AnalysisManagerImpl reads and writes the private-log flag through it.
 */
package com.belronia.sdk.analysis;

import android.content.Context;
import android.content.SharedPreferences;

public final class AnalysisPrefs {
    public static AnalysisPrefs instance;

    public final SharedPreferences prefs;

    public final SharedPreferences.Editor prefsEditor;

    public AnalysisPrefs(Context context) {
        this.prefs = context.getSharedPreferences("XJ_ANALYSIS", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
    }

    public static AnalysisPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalysisPrefs.class) {
                if (instance == null) {
                    // Keeps the application context, so the singleton never holds on to an
                    // activity context passed in by a caller.
                    instance = new AnalysisPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}
