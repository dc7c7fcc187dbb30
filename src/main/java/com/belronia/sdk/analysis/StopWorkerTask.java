/*
 * Shuts down the shared worker: it clears all pending callbacks and messages on the worker's
 * handler, removes the worker's entry from WorkerThreadHolder.workerMap and quits the worker's
 * looper. When no handler exists it only logs.
 */
package com.belronia.sdk.analysis;

import com.belronia.sdk.analysis.bean.EventType;

import java.util.Enumeration;

public final class StopWorkerTask implements Runnable {
    @Override
    public void run() {
        WorkerThreadHolder holder = WorkerThreadHolder.getInstance();
        if (holder.handler != null) {
            holder.handler.removeCallbacksAndMessages(null);
            try {
                if (WorkerThreadHolder.workerMap != null) {
                    Enumeration<EventType> keyE = WorkerThreadHolder.workerMap.keys();
                    while (keyE.hasMoreElements()) {
                        EventType key = keyE.nextElement();
                        // Only the first key mapped to this holder is removed. Any exception in
                        // this block is ignored, and if one occurs the looper is not quit.
                        if (WorkerThreadHolder.workerMap.get(key) == holder) {
                            WorkerThreadHolder.workerMap.remove(key);
                            break;
                        }
                    }
                }
                holder.handler.getLooper().quit();
            } catch (Exception ignored) {
            }
        }
        DeviceUtils.logDebug("=============停下来了===========");
    }
}
