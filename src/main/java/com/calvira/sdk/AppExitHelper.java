package com.calvira.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

/**
 * Ends the game: finishes the SDK's pages and the given activity, then the process, in the same
 * order as the exit dialog.
 */
public class AppExitHelper {

    public static void exit(Activity activity) {
        ActivityTracker.getInstance().finishAll();
        if (activity != null) {
            activity.finishAffinity();
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.killBackgroundProcesses(activity.getPackageName());
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
