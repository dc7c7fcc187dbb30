/*
 * A Thread that runs the given task under the fixed name XJ_ANALYSIS_STOP; constructing it does
 * not start it.
 */
package com.belronia.sdk.analysis;

public final class ThreadStarter extends Thread {
    public ThreadStarter(Runnable task) {
        super(task, "XJ_ANALYSIS_STOP");
    }
}
