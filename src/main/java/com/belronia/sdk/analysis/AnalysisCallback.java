/*
 * Logs each upload result that EventReporter reports, once per batch, without changing any state.
 */
package com.belronia.sdk.analysis;

import android.util.Log;

import com.belronia.sdk.analysis.bean.EventType;

/** Told by EventReporter about each upload of stored events. */
public final class AnalysisCallback {
    public final AnalysisManagerImpl manager;

    public AnalysisCallback(AnalysisManagerImpl manager) {
        this.manager = manager;
    }

    /**
     * Logs only when Config2.debug is true; a failed batch is logged as kept for retry, because
     * EventReporter deletes rows only after a successful upload.
     */
    public void onUploaded(EventType type, int count, boolean success) {
        if (Config2.debug) {
            Log.d("XJ_ANALYSIS_LOG", (success ? "[上传成功]:" : "[上传失败，保留待重试]:") + type + " x" + count
                    + " state=" + manager.analysisState);
        }
    }
}
