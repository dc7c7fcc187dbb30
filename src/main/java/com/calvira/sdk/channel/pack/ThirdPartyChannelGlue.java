/*
 * Adapts the QuickSDK channel to the game's IGameChannelProvider contract by handing each call to
 * one of five delegates: startup, exit and notifiers; login; pay; role reporting; and activity
 * lifecycle. onAppCreate binds the QuickSDK notifiers and bridges their logout, channel-exit and
 * switch-account events to the runnables and action set through this class's setters. Those fields
 * are read only when an event fires, so they can be set after onAppCreate. onChannelInit runs the
 * SDK init and, on success, sets the active flag and tells the lifecycle delegate to replay a
 * deferred onStart. onDestroy drops pending callbacks and clears the active flag.
 */
package com.calvira.sdk.channel.pack;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.quicksdk.Extend;
import com.calvira.sdk.base.channel.ChannelExitCallback;
import com.calvira.sdk.base.channel.ChannelInitCallback;
import com.calvira.sdk.base.channel.ChannelLoginCallback;
import com.calvira.sdk.base.channel.ChannelPayCallback;
import com.calvira.sdk.base.channel.ChannelPayOrder;
import com.calvira.sdk.base.channel.ChannelPurchaseQueryCallback;
import com.calvira.sdk.base.channel.ChannelRoleInfo;
import com.calvira.sdk.base.channel.IGameChannelProvider;
import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.base.login.XJUserInfo;
import com.calvira.sdk.channel.quicksdk.QuickSdkChannelUser;
import com.calvira.sdk.channel.quicksdk.QuickSdkInitDelegate;
import com.calvira.sdk.channel.quicksdk.QuickSdkLifecycleDelegate;
import com.calvira.sdk.channel.quicksdk.QuickSdkLoginDelegate;
import com.calvira.sdk.channel.quicksdk.QuickSdkPayDelegate;
import com.calvira.sdk.channel.quicksdk.QuickSdkRoleReportDelegate;

import java.util.Collections;

/**
 * 渠道包专用 {@link IGameChannelProvider}：QuickSDK 以委托组件拼装。
 */
public class ThirdPartyChannelGlue implements IGameChannelProvider {

    /**
     * Receives the result of an account switch started from the channel side; the listener
     * installed in onAppCreate forwards to whichever instance was last set, and events are dropped
     * while none is set.
     */
    public interface SwitchAccountAction {
        void onCancel();
        void onFailed(String code, String message);
        void onSwitch(XJUserInfo user);
    }

    private final QuickSdkInitDelegate initDelegate = new QuickSdkInitDelegate();
    private final QuickSdkLoginDelegate loginDelegate = new QuickSdkLoginDelegate();
    private final QuickSdkPayDelegate payDelegate = new QuickSdkPayDelegate();
    private final QuickSdkRoleReportDelegate roleDelegate = new QuickSdkRoleReportDelegate();
    private final QuickSdkLifecycleDelegate lifecycleDelegate = new QuickSdkLifecycleDelegate();

    /**
     * Set true on init success and false on init failure or onDestroy; volatile so a value written
     * on an SDK callback thread is seen by other threads calling isActive.
     */
    private volatile boolean active;
    /**
     * Run when the QuickSDK logout notifier reports success; read at event time, so it may be set
     * or replaced after onAppCreate.
     */
    private Runnable logoutFromChannelAction;
    /**
     * Reached only through the exit notifier, and only when no exit requested through exit() is
     * waiting for its result.
     */
    private Runnable antiAddictionExitAction;
    private SwitchAccountAction switchAccountAction;

    @Override
    public int getLoginType() {
        return QuickSdkChannelUser.LOGIN_TYPE;
    }

    @Override
    public void onChannelInit(Activity activity, Application application, ChannelInitCallback callback) {
        // The delegate's check includes a static flag, so an SDK started by an earlier instance
        // also takes this shortcut, which reports success at once without calling
        // lifecycleDelegate.onCreate.
        if (initDelegate.isInitialized()) {
            active = true;
            lifecycleDelegate.markSdkInited();
            if (callback != null) {
                callback.onInitSuccess();
            }
            return;
        }

        // Wraps the caller's callback so the active flag and the lifecycle delegate's inited state
        // are set before the caller hears of success; on failure only the active flag is cleared.
        initDelegate.init(activity, application, new ChannelInitCallback() {
            @Override
            public void onInitSuccess() {
                active = true;
                lifecycleDelegate.markSdkInited();
                if (callback != null) {
                    callback.onInitSuccess();
                }
            }

            @Override
            public void onInitFailed(XJBaseException e) {
                active = false;
                if (callback != null) {
                    callback.onInitFailed(e);
                }
            }
        });
        // Forwarded as soon as init has been started, without waiting for its result; the
        // lifecycle delegate passes onCreate through whether or not init has finished.
        lifecycleDelegate.onCreate(activity);
    }

    @Override
    public boolean isShowExitDialog() {
        return initDelegate.isShowExitDialog();
    }

    @Override
    public boolean isActive() {
        // Both are needed: onDestroy clears active while the delegate's static init flag stays
        // set, so this returns false until onChannelInit runs again.
        return active && initDelegate.isInitialized();
    }

    @Override
    public void login(Activity activity, ChannelLoginCallback callback) {
        loginDelegate.signIn(activity, callback);
    }

    @Override
    public void pay(Activity activity, ChannelPayOrder order, ChannelPayCallback callback) {
        // An order without role info takes the last role given to submitRole, so a role should be
        // submitted before paying; a null order is passed on as it is.
        if (order != null && order.roleInfo == null) {
            order.roleInfo = roleDelegate.getLastRole();
        }
        payDelegate.pay(activity, order, callback);
    }

    @Override
    public void submitRole(Activity activity, ChannelRoleInfo roleInfo) {
        roleDelegate.submitRole(activity, roleInfo);
    }

    @Override
    public void exit(Activity activity, ChannelExitCallback callback) {
        initDelegate.exit(activity, callback);
    }

    @Override
    public void logout(Activity activity) {
        loginDelegate.signOut(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lifecycleDelegate.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onStart(Activity activity) {
        lifecycleDelegate.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        lifecycleDelegate.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        lifecycleDelegate.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        lifecycleDelegate.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // After this, the delegates hold no pending callbacks but the SDK still counts as
        // initialized, so the next onChannelInit takes the shortcut path.
        lifecycleDelegate.onDestroy(activity);
        loginDelegate.release();
        payDelegate.release();
        roleDelegate.release();
        initDelegate.release();
        active = false;
    }

    @Override
    public void onRestart(Activity activity) {
        lifecycleDelegate.onRestart(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Only the Intent is forwarded; the activity argument is not used.
        lifecycleDelegate.onNewIntent(intent);
    }

    @Override
    public void onAppCreate(Application application) {
        // The lambdas and listener below read the host's fields when an event fires, not when they
        // are bound, so later setter calls still take effect.
        initDelegate.bindNotifiers();
        payDelegate.bindPayNotifier();
        initDelegate.setLogoutAction(() -> {
            if (logoutFromChannelAction != null) {
                logoutFromChannelAction.run();
            }
        });
        initDelegate.setChannelExitAction(() -> {
            if (antiAddictionExitAction != null) {
                antiAddictionExitAction.run();
            }
        });
        initDelegate.setSwitchAccountListener(new QuickSdkInitDelegate.SwitchAccountListener() {
            @Override
            public void onSwitchAccount(XJUserInfo user) {
                if (switchAccountAction != null) {
                    switchAccountAction.onSwitch(user);
                }
            }

            @Override
            public void onCancel() {
                if (switchAccountAction != null) {
                    switchAccountAction.onCancel();
                }
            }

            @Override
            public void onFailed(String code, String message) {
                if (switchAccountAction != null) {
                    switchAccountAction.onFailed(code, message);
                }
            }
        });
    }

    @Override
    public void queryPendingPurchases(Activity activity, ChannelPurchaseQueryCallback callback) {
        // No pending purchases are ever reported: the callback gets an empty list at once, and a
        // null callback is ignored.
        if (callback != null) {
            callback.onPurchases(Collections.emptyList());
        }
    }

    @Override
    public void consumeChannelPurchase(Activity activity, String channelPurchaseToken) {
    }

    @Override
    public String getChannelId() {
        // The id comes from the QuickSDK extras config; an empty string means it is absent or
        // could not be read.
        return initDelegate.getChannelId();
    }

    public void setLogoutFromChannelAction(Runnable logoutFromChannelAction) {
        this.logoutFromChannelAction = logoutFromChannelAction;
    }

    /** Run when the channel ends the game on its own (its anti-addiction limit). */
    public void setAntiAddictionExitAction(Runnable antiAddictionExitAction) {
        this.antiAddictionExitAction = antiAddictionExitAction;
    }

    public void setSwitchAccountAction(SwitchAccountAction switchAccountAction) {
        this.switchAccountAction = switchAccountAction;
    }

    @Override
    public boolean useGameActivityForLogin() {
        // The channel type is read and logged, then read again for the check; the result is true
        // only when it equals 1050.
        int channelType = Extend.getInstance().getChannelType();
        Log.i("ThirdPartyChannelGlue", "Extend.getInstance().getChannelType() = " + channelType);
        return Extend.getInstance().getChannelType() == 1050;
    }

    @Override
    public int getPayType() {
        // The same fixed pay type is returned for every QuickSDK channel.
        return 35;
    }
}
