package com.calvira.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calvira.sdk.base.heartbeat.IBaseHeartbeatTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Heartbeat scheduler: while the game is in the foreground (started from XJGame.onResume, stopped
 * from onPause) it ticks once a second and lets every task run when its own interval is due. The
 * tasks' requests answer on the main thread, so the ticks run there too.
 */
public class BackgroundTaskManager {

    private static final long TICK_MILLIS = 1000;
    private static final BackgroundTaskManager instance = new BackgroundTaskManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IBaseHeartbeatTask> tasks = new ArrayList<>();
    private Context context;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            for (IBaseHeartbeatTask task : tasks) {
                task.runIfDue(context);
            }
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    private BackgroundTaskManager() {
        tasks.add(new LoginHeartbeatTask());
        tasks.add(new OnlineTimeHeartbeatTask());
        tasks.add(new OrderRepairTask());
    }

    public static BackgroundTaskManager getInstance() {
        return instance;
    }

    /**
     * Starts the ticks, the first one at once; a call while running only brings the next tick
     * forward (each task still runs only when its interval is due).
     */
    public void startThread(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        running = true;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopThread() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
