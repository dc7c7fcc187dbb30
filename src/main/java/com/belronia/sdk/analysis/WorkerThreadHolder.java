package com.belronia.sdk.analysis;

import android.os.Handler;
import android.os.HandlerThread;

import com.belronia.sdk.analysis.bean.EventType;

import java.util.Hashtable;

/** The analytics worker thread that uploads stored events; StopWorkerTask ends it. */
public final class WorkerThreadHolder {
    public static Hashtable<EventType, WorkerThreadHolder> workerMap = new Hashtable<>();
    private static WorkerThreadHolder instance;

    public Handler handler;

    public static synchronized WorkerThreadHolder getInstance() {
        if (instance == null) {
            instance = new WorkerThreadHolder();
        }
        return instance;
    }

    /** Runs the task on the worker; the worker is (re)started when it is not running. */
    public static synchronized void post(EventType type, Runnable task) {
        WorkerThreadHolder holder = getInstance();
        if (holder.handler == null || !holder.handler.post(task)) {
            HandlerThread thread = new HandlerThread("XJ_ANALYSIS_WORKER");
            thread.start();
            holder.handler = new Handler(thread.getLooper());
            holder.handler.post(task);
        }
        workerMap.put(type, holder);
    }
}
