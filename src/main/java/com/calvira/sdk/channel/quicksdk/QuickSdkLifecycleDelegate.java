/*
 * Forwards activity lifecycle calls to QuickSDK's Sdk and holds most of them back until
 * markSdkInited is called. onCreate and onDestroy always pass through. An onStart that arrives
 * before init is remembered, for the latest activity only, and replayed by markSdkInited. The
 * other calls that arrive before init are dropped, not queued.
 */
package com.calvira.sdk.channel.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.quicksdk.Sdk;

/**
 * QuickSDK：Activity 生命周期 → {@link Sdk#getInstance()}。
 */
public class QuickSdkLifecycleDelegate {

    private static final String TAG = "QuickSdkLifecycle";

    private volatile boolean sdkInited;
    private volatile boolean startPending;
    /**
     * Holds only the latest activity whose onStart was deferred; each early onStart replaces it,
     * and a flush or that activity's onDestroy clears it.
     */
    private Activity pendingStartActivity;

    /** init 成功后调用，补发被延迟的 onStart。 */
    public void markSdkInited() {
        sdkInited = true;
        flushPendingStart();
    }

    private void flushPendingStart() {
        // There is nothing to replay if no onStart came before init, or if the deferred activity
        // was destroyed first.
        if (!startPending || pendingStartActivity == null) {
            return;
        }
        // State is cleared before calling Sdk, so a second markSdkInited does not replay the same
        // onStart.
        startPending = false;
        Activity activity = pendingStartActivity;
        pendingStartActivity = null;
        Log.i(TAG, "flush deferred Sdk.onStart");
        Sdk.getInstance().onStart(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null || !sdkInited) {
            return;
        }
        Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onCreate(Activity activity) {
        if (activity != null) {
            Sdk.getInstance().onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!sdkInited) {
            startPending = true;
            pendingStartActivity = activity;
            Log.i(TAG, "defer Sdk.onStart until Sdk.init success");
            return;
        }
        Sdk.getInstance().onStart(activity);
    }

    public void onResume(Activity activity) {
        if (activity == null || !sdkInited) {
            return;
        }
        Sdk.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        if (activity == null || !sdkInited) {
            return;
        }
        Sdk.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        if (activity == null || !sdkInited) {
            return;
        }
        Sdk.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        if (activity != null) {
            Sdk.getInstance().onDestroy(activity);
        }
        // If the deferred activity is destroyed before init succeeds, its onStart is dropped, so a
        // destroyed activity is never passed to Sdk.onStart.
        if (pendingStartActivity == activity) {
            pendingStartActivity = null;
            startPending = false;
        }
    }

    public void onRestart(Activity activity) {
        if (activity == null || !sdkInited) {
            return;
        }
        Sdk.getInstance().onRestart(activity);
    }

    public void onNewIntent(Intent intent) {
        if (!sdkInited) {
            return;
        }
        Sdk.getInstance().onNewIntent(intent);
    }
}
