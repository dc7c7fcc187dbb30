/*
 * Drives QuickSDK startup and exit. It binds the SDK notifiers, holds Sdk.init until privacy
 * consent is given, merges overlapping init requests, and turns notifier events into the host's
 * callbacks and runnables. init checks state and reads the product code and key, then sets
 * orientation; ensurePrivacyThenInit then leads to doSdkInit, whose notifier ends in
 * finishInitSuccess or finishInitFailed. A static flag records success for every instance, while
 * instance flags track this one's progress. Only one init callback and one exit callback are held
 * at a time, and each is cleared when it is delivered.
 */
package com.calvira.sdk.channel.quicksdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.BaseCallBack;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.calvira.sdk.base.channel.ChannelExitCallback;
import com.calvira.sdk.base.channel.ChannelInitCallback;
import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.base.login.XJUserInfo;

/**
 * QuickSDK：Notifier 绑定、{@link Sdk#init}、退出。
 */
public class QuickSdkInitDelegate {

    private static final String TAG = "QuickSdkInit";

    /**
     * The static sSdkInited lets a new delegate instance see an earlier success; finishInitFailed
     * clears only the instance flag, never the static one.
     */
    private volatile boolean initialized;
    private volatile boolean initializing;
    private static volatile boolean sSdkInited;
    /**
     * Only the latest caller's init callback is kept: a call made while init is in progress
     * replaces it, so the earlier caller never gets an answer.
     */
    private ChannelInitCallback pendingInitCallback;
    private ChannelExitCallback pendingExitCallback;
    private Runnable logoutAction;
    private Runnable channelExitAction;
    private SwitchAccountListener switchAccountListener;

    public interface SwitchAccountListener {
        void onSwitchAccount(XJUserInfo user);

        void onCancel();

        void onFailed(String code, String message);
    }

    /**
     * The UID fills both thirdPartyNo and loginId, and the user name fills both nickName and
     * loginName; null info yields the blank user from newChannelUser.
     */
    public static XJUserInfo toXJUser(UserInfo info) {
        XJUserInfo user = QuickSdkChannelUser.newChannelUser();
        if (info == null) {
            return user;
        }
        user.thirdPartyNo = info.getUID();
        user.loginId = info.getUID();
        user.token = info.getToken();
        user.nickName = info.getUserName();
        user.loginName = info.getUserName();
        return user;
    }

    public boolean isInitialized() {
        return initialized || sSdkInited;
    }

    public void bindNotifiers() {
        // This init notifier only logs; doSdkInit sets its own notifier to complete the pending
        // init, so calling bindNotifiers after init has started would put this log-only one back
        // in its place.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "InitNotifier.onSuccess");
            }

            @Override
            public void onFailed(String code, String msg) {
                Log.e(TAG, "InitNotifier.onFailed: " + code + " " + msg);
            }
        });
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "LogoutNotifier.onSuccess");
                // The action is read when the event fires, so whatever setLogoutAction last stored
                // is the one that runs.
                if (logoutAction != null) {
                    logoutAction.run();
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                Log.w(TAG, "LogoutNotifier.onFailed: " + code);
            }
        });

        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                Log.i(TAG, "SwitchAccountNotifier.onSuccess");
                if (switchAccountListener != null) {
                    switchAccountListener.onSwitchAccount(toXJUser(userInfo));
                }
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "SwitchAccountNotifier.onCancel");
                if (switchAccountListener != null) {
                    switchAccountListener.onCancel();
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                Log.w(TAG, "SwitchAccountNotifier.onFailed: " + code);
                if (switchAccountListener != null) {
                    switchAccountListener.onFailed(code, msg);
                }
            }
        });

        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // The callback is taken and cleared first, so each exit result reaches it once. An
                // exit the game did not ask for is the channel ending the game on its own.
                ChannelExitCallback callback = pendingExitCallback;
                pendingExitCallback = null;
                if (callback != null) {
                    callback.onExitSuccess();
                } else if (channelExitAction != null) {
                    channelExitAction.run();
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                // Failure also clears the pending callback; when no exit was requested, a failure
                // is only dropped, with no channel exit action.
                ChannelExitCallback callback = pendingExitCallback;
                pendingExitCallback = null;
                if (callback != null) {
                    callback.onExitFailed(msg);
                }
            }
        });
    }

    public void init(Activity activity, Application application, ChannelInitCallback callback) {
        // A null activity fails at once without touching the flags or the pending callback.
        if (activity == null) {
            if (callback != null) {
                callback.onInitFailed(new XJBaseException("quicksdk init: activity is null"));
            }
            return;
        }
        // Fast path without the lock; setting both flags means later checks through either one
        // also take this path.
        if (initialized || sSdkInited) {
            initialized = true;
            sSdkInited = true;
            Log.i(TAG, "Sdk.init skipped (already initialized)");
            if (callback != null) {
                callback.onInitSuccess();
            }
            return;
        }
        // Checked again under the lock so that two callers cannot both start Sdk.init.
        synchronized (this) {
            if (initialized || sSdkInited) {
                initialized = true;
                sSdkInited = true;
                if (callback != null) {
                    callback.onInitSuccess();
                }
                return;
            }
            if (initializing) {
                pendingInitCallback = callback;
                Log.w(TAG, "Sdk.init already in progress, coalesce callback");
                return;
            }
            initializing = true;
            pendingInitCallback = callback;
        }

        // The application context is preferred for the resource lookup, and the activity's
        // application is the fallback.
        Context appContext = application != null ? application : activity.getApplication();
        String productCode = QuickSdkConfig.resolveProductCode(appContext);
        String productKey = QuickSdkConfig.resolveProductKey(appContext);
        // A missing code or key fails through finishInitFailed, which clears initializing so a
        // later call can try again.
        if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
            finishInitFailed(new XJBaseException("QuickSDK productCode/productKey 未配置，请检查渠道资源配置"));
            return;
        }

        try {
            // Orientation comes from the activity as it is when init runs; an error here is only
            // logged, and init goes on.
            boolean landscape = activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            QuickSDK.getInstance().setIsLandScape(landscape);
        } catch (Throwable e) {
            Log.w(TAG, "setIsLandScape: " + e.getMessage());
        }
        ensurePrivacyThenInit(activity, productCode, productKey);
    }

    /** 用户未同意 SDK 隐私协议时 Sdk.init 不会调用，需 showPrivace → Sdk.init。 */
    private void ensurePrivacyThenInit(final Activity activity, final String productCode, final String productKey) {
        // Consent is stored under the same name for both the preferences file and the key; once it
        // is true, later launches skip the privacy dialog.
        final SharedPreferences sp = activity.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
        if (sp.getBoolean("userAgreementResult", false)) {
            doSdkInit(activity, productCode, productKey);
            return;
        }
        Log.i(TAG, "showPrivace before Sdk.init");
        Sdk.getInstance().showPrivace(activity, new BaseCallBack() {
            @Override
            public void onSuccess(Object... args) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("userAgreementResult", true);
                editor.apply();
                Log.i(TAG, "showPrivace agreed, Sdk.init");
                doSdkInit(activity, productCode, productKey);
            }

            @Override
            public void onFailed(Object... args) {
                Log.w(TAG, "showPrivace refused");
                // The pending callback hears of the failure synchronously first, and then exitGame
                // ends the process, so work the callback schedules for later will not run.
                finishInitFailed(new XJBaseException("quicksdk privacy refused"));
                exitGame(activity);
            }
        });
    }

    private void doSdkInit(Activity activity, String productCode, String productKey) {
        // The notifier is set just before Sdk.init, so the init result completes the pending
        // callback through the finish methods.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                finishInitSuccess();
            }

            @Override
            public void onFailed(String code, String msg) {
                Log.e(TAG, "Sdk.init failed: " + code + " " + msg);
                finishInitFailed(new XJBaseException("quicksdk init failed: " + code));
            }
        });
        Sdk.getInstance().init(activity, productCode, productKey);
    }

    private static void exitGame(Activity activity) {
        // Background processes of this package are killed first, then this process; System.exit
        // runs only if killProcess returns.
        ActivityManager activityMgr = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(activity.getPackageName());
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private void finishInitSuccess() {
        ChannelInitCallback callback;
        // The flags are updated and the callback taken under the lock, but the callback is run
        // outside it, so a callback that calls init again does not find the lock held.
        synchronized (this) {
            initialized = true;
            sSdkInited = true;
            initializing = false;
            callback = pendingInitCallback;
            pendingInitCallback = null;
        }
        // Refreshed only here because the extras config is read after Sdk.init has succeeded.
        QuickSdkConfig.refreshProductNameModel();
        Log.i(TAG, "Sdk.init success");
        if (callback != null) {
            callback.onInitSuccess();
        }
    }

    private void finishInitFailed(XJBaseException error) {
        ChannelInitCallback callback;
        synchronized (this) {
            initialized = false;
            initializing = false;
            callback = pendingInitCallback;
            pendingInitCallback = null;
        }
        if (callback != null) {
            callback.onInitFailed(error);
        }
    }

    public boolean isShowExitDialog() {
        return QuickSDK.getInstance().isShowExitDialog();
    }

    public void exit(Activity activity, ChannelExitCallback callback) {
        // Only one exit callback is kept; a second exit before the first result replaces it, and
        // the first caller is never answered.
        pendingExitCallback = callback;
        Sdk.getInstance().exit(activity);
    }

    public void release() {
        // Only the callbacks are dropped; the init flags and the bound actions stay, so a later
        // init takes the already-initialized path.
        pendingInitCallback = null;
        pendingExitCallback = null;
    }

    public void setLogoutAction(Runnable logoutAction) {
        this.logoutAction = logoutAction;
    }

    public void setChannelExitAction(Runnable channelExitAction) {
        this.channelExitAction = channelExitAction;
    }

    public void setSwitchAccountListener(SwitchAccountListener listener) {
        this.switchAccountListener = listener;
    }

    public String getChannelId() {
        return QuickSdkConfig.resolveChannelId();
    }
}
