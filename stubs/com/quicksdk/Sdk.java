/*
 * Stand-in for com.quicksdk.Sdk from the QuickSDK Android SDK (a vendor jar no registry serves):
 * privacy consent, init, exit and the activity lifecycle the game forwards to the channel.
 *
 * - showPrivace shows the channel's privacy dialog; the player's answer (Agree / Refuse) is
 *   handed to the callback.
 * - init succeeds when it is given a product code and a product key and fails (InitNotifier
 *   onFailed) when either is missing.
 * - exit shows the channel's exit dialog when the channel has one (quicksdk_show_exit_dialog,
 *   see QuickSDK.java): confirming reports ExitNotifier onSuccess, cancelling onFailed("-2", ..).
 *   A channel without its own dialog reports onSuccess at once.
 * - endGameByChannel is the channel ending the game on its own (its anti-addiction limit ran
 *   out; there is no such limit here, so a test calls it): ExitNotifier onSuccess unasked.
 * - Each forwarded lifecycle call is recorded ("onResume MainActivity", ...) in
 *   getLifecycleCalls(), which a test or the example may read.
 */
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;

import java.util.ArrayList;
import java.util.List;

public class Sdk {

    private static final Sdk INSTANCE = new Sdk();

    private volatile boolean initialized;
    private volatile String productCode;
    private volatile String productKey;
    private final List<String> lifecycleCalls = new ArrayList<>();

    private Sdk() {
    }

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void showPrivace(Activity activity, final BaseCallBack callBack) {
        QuickSDK.getInstance().attach(activity);
        new AlertDialog.Builder(activity)
                .setTitle("Privacy policy")
                .setMessage("Please read and agree to the channel's user agreement and privacy"
                        + " policy before playing " + activity.getApplicationInfo().loadLabel(
                        activity.getPackageManager()) + ".")
                .setCancelable(false)
                .setPositiveButton("Agree", (dialog, which) -> {
                    Log.i(QuickSDK.TAG, "privacy agreed");
                    callBack.onSuccess();
                })
                .setNegativeButton("Refuse", (dialog, which) -> {
                    Log.i(QuickSDK.TAG, "privacy refused");
                    callBack.onFailed();
                })
                .show();
    }

    public void init(Activity activity, String productCode, String productKey) {
        QuickSDK.getInstance().attach(activity);
        InitNotifier notifier = QuickSDK.getInstance().initNotifier();
        if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
            initialized = false;
            Log.e(QuickSDK.TAG, "init failed: product code or product key missing");
            if (notifier != null) {
                notifier.onFailed("-1", "product code or product key missing");
            }
            return;
        }
        this.productCode = productCode;
        this.productKey = productKey;
        initialized = true;
        Log.i(QuickSDK.TAG, "init ok, product code " + productCode
                + (QuickSDK.getInstance().isLandScape() ? " (landscape)" : " (portrait)"));
        if (notifier != null) {
            notifier.onSuccess();
        }
    }

    public void exit(Activity activity) {
        QuickSDK.getInstance().attach(activity);
        if (!QuickSDK.getInstance().isShowExitDialog()) {
            Log.i(QuickSDK.TAG, "exit: the channel has no exit dialog");
            ExitNotifier notifier = QuickSDK.getInstance().exitNotifier();
            if (notifier != null) {
                notifier.onSuccess();
            }
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Leave the game?")
                .setCancelable(false)
                .setPositiveButton("Exit", (dialog, which) -> {
                    ExitNotifier notifier = QuickSDK.getInstance().exitNotifier();
                    if (notifier != null) {
                        notifier.onSuccess();
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    ExitNotifier notifier = QuickSDK.getInstance().exitNotifier();
                    if (notifier != null) {
                        notifier.onFailed("-2", "exit cancelled");
                    }
                })
                .show();
    }

    public static void endGameByChannel(Activity activity) {
        QuickSDK.getInstance().attach(activity);
        Log.i(QuickSDK.TAG, "the channel ends the game");
        ExitNotifier notifier = QuickSDK.getInstance().exitNotifier();
        if (notifier != null) {
            notifier.onSuccess();
        }
    }

    public void onCreate(Activity activity) {
        QuickSDK.getInstance().attach(activity);
        record("onCreate", activity);
    }

    public void onStart(Activity activity) {
        record("onStart", activity);
    }

    public void onResume(Activity activity) {
        record("onResume", activity);
    }

    public void onPause(Activity activity) {
        record("onPause", activity);
    }

    public void onStop(Activity activity) {
        record("onStop", activity);
    }

    public void onRestart(Activity activity) {
        record("onRestart", activity);
    }

    public void onDestroy(Activity activity) {
        record("onDestroy", activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        record("onActivityResult " + requestCode + " " + resultCode, activity);
    }

    public void onNewIntent(Intent intent) {
        String call = "onNewIntent " + (intent == null ? null : intent.getAction());
        synchronized (lifecycleCalls) {
            lifecycleCalls.add(call);
        }
        Log.i(QuickSDK.TAG, call);
    }

    /** The lifecycle calls forwarded so far, oldest first (a copy). */
    public List<String> getLifecycleCalls() {
        synchronized (lifecycleCalls) {
            return new ArrayList<>(lifecycleCalls);
        }
    }

    boolean isInitialized() {
        return initialized;
    }

    String productCode() {
        return productCode;
    }

    String productKey() {
        return productKey;
    }

    private void record(String name, Activity activity) {
        String call = name + " " + activity.getClass().getSimpleName();
        synchronized (lifecycleCalls) {
            lifecycleCalls.add(call);
        }
        Log.i(QuickSDK.TAG, call);
    }
}
