package com.calvira.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the current activity (the last one created or resumed, fed by ActivityLifecycleTracker)
 * and the tracked SDK activities, which register themselves on create and unregister on destroy.
 */
public class ActivityTracker {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /** Registration key to activity, in registration order. */
    private final Map<String, Activity> trackedActivities = new LinkedHashMap<>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * The current activity, or null when none was seen yet or it has been collected. A finished
     * activity stays current until another one is created or resumed.
     */
    public Activity getActivity() {
        return currentActivity.get();
    }

    /**
     * The key is the class name plus the instance's identity, so two instances of one class are
     * tracked apart and each unregisters only itself.
     */
    public synchronized String register(String className, Activity activity) {
        String key = className + "@" + Integer.toHexString(System.identityHashCode(activity));
        trackedActivities.put(key, activity);
        return key;
    }

    public synchronized void unregister(String key) {
        trackedActivities.remove(key);
    }

    /**
     * True while an activity of that class is tracked.
     */
    public synchronized boolean isRegistered(String className) {
        for (String key : trackedActivities.keySet()) {
            if (key.startsWith(className + "@")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes every tracked activity and stops tracking them. The current activity is kept, so
     * it can still be read afterwards.
     */
    public void finishAll() {
        List<Activity> activities;
        synchronized (this) {
            activities = new ArrayList<>(trackedActivities.values());
            trackedActivities.clear();
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
