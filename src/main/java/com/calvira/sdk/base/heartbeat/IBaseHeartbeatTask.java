package com.calvira.sdk.base.heartbeat;

import android.content.Context;

/**
 * A task the heartbeat scheduler runs every getInterValTime() seconds.
 */
public abstract class IBaseHeartbeatTask {
    private long lastRunTime;

    protected abstract void doTask(Context context);

    /**
     * Seconds between two runs.
     */
    protected abstract int getInterValTime();

    /**
     * Called by the scheduler on each of its ticks: runs doTask at the first tick and then once
     * getInterValTime() seconds have passed since the last run.
     */
    public void runIfDue(Context context) {
        long now = System.currentTimeMillis();
        if (lastRunTime != 0 && now - lastRunTime < getInterValTime() * 1000L) {
            return;
        }
        lastRunTime = now;
        doTask(context);
    }
}
