/*
 * Registers one set of activity lifecycle callbacks on the application to keep SdkConfig in step
 * with what is on screen. Starts and stops move the shared SdkConfig.startedActivityCount up and
 * down. A start that finds inForeground false marks the app as back, and a stop that brings the
 * count to zero marks it as gone. Creation and resumption also pass the activity to
 * ActivityTracker as the current one. Every callback ends with a debug line naming the activity
 * class.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calvira.sdk.util.common.LogUtil;

/**
 * Counts started-but-not-stopped activities in SdkConfig.startedActivityCount to tell when the app
 * comes to the foreground or leaves it, and toggles inForeground to match.
 */
public abstract class ActivityLifecycleTracker {

    /**
     * Only reached from onActivityStarted when inForeground is false, and it does not read the
     * activity argument.
     */
    private static void onBackToApp(Activity activity) {
        LogUtil.i("back2App(Activity activity)");
        SdkConfig.inForeground = true;
    }

    /**
     * Only reached from onActivityStopped when the count has just dropped to zero, and it does not
     * read the activity argument.
     */
    private static void onLeaveApp(Activity activity) {
        LogUtil.i("leaveApp(Activity activity)");
        SdkConfig.inForeground = false;
    }

    /**
     * Each call registers a separate callback set. If it is called twice, both sets move the same
     * shared count on every start and stop.
     */
    public static void registerLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityUtil.dismissFragments(activity);
                // Setting the current activity here and again in onActivityResumed means that
                // returning to an activity already in the stack still updates ActivityTracker.
                // Such an activity is resumed but not created again.
                ActivityTracker.getInstance().setCurrentActivity(activity);
                AppLogger.getDefault().debug("onActivityCreated:" + activity.getClass().getName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                AppLogger.getDefault().debug("onActivityDestroyed:" + activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                AppLogger.getDefault().debug("onActivityPaused:" + activity.getClass().getName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityTracker.getInstance().setCurrentActivity(activity);
                AppLogger.getDefault().debug("onActivityResumed:" + activity.getClass().getName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                AppLogger.getDefault().debug("onActivitySaveInstanceState:" + activity.getClass().getName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The first start after leaving the app sets inForeground again. Later starts
                // leave it unchanged.
                SdkConfig.startedActivityCount++;
                if (!SdkConfig.inForeground) {
                    onBackToApp(activity);
                }
                AppLogger.getDefault().debug("onActivityStarted:" + activity.getClass().getName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: with activities A and B started, the count is 2. Stopping B leaves 1
                // and changes nothing, and stopping A then gives 0 and marks the app as left. When
                // one activity opens another, the new one is started before the old one is
                // stopped, so the count does not touch zero during the switch.
                SdkConfig.startedActivityCount--;
                if (SdkConfig.startedActivityCount == 0) {
                    onLeaveApp(activity);
                }
                AppLogger.getDefault().debug("onActivityStopped:" + activity.getClass().getName());
            }
        });
    }
}
