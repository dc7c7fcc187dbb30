/*
 * Implements IGameChannelProvider for the case where no channel is present. The flag queries all
 * answer false and the ids zero or empty. Each flow that takes a callback answers at once on the
 * caller's thread: init, login, pay and exit fail with the message "no channel", while the
 * pending-purchase query succeeds with an empty list. Calls without a callback, and all lifecycle
 * forwards, do nothing.
 */
package com.calvira.sdk.base.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calvira.sdk.base.exception.XJBaseException;

import java.util.Collections;

/**
 * Stands for "no channel": it is never active, and each flow answers that no channel is there.
 */
public class NoopGameChannelProvider implements IGameChannelProvider {
    /**
     * A single message for every failure, so init, login, pay and exit all report the same text.
     */
    private static final String NO_CHANNEL = "no channel";

    @Override
    public String getChannelId() {
        // Empty rather than null, so a channel id is still always returned.
        return "";
    }

    @Override
    public int getLoginType() {
        return 0;
    }

    @Override
    public int getPayType() {
        return 0;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isShowExitDialog() {
        return false;
    }

    @Override
    public boolean useGameActivityForLogin() {
        return false;
    }

    @Override
    public void onAppCreate(Application application) {
    }

    @Override
    public void onChannelInit(Activity activity, Application application, ChannelInitCallback callback) {
        // A null callback is skipped rather than failing; the same guard stands before each
        // callback below.
        if (callback != null) {
            callback.onInitFailed(new XJBaseException(NO_CHANNEL));
        }
    }

    @Override
    public void login(Activity activity, ChannelLoginCallback callback) {
        if (callback != null) {
            callback.onLoginFailed(new XJBaseException(NO_CHANNEL));
        }
    }

    @Override
    public void pay(Activity activity, ChannelPayOrder order, ChannelPayCallback callback) {
        if (callback != null) {
            callback.onPayFailed(new XJBaseException(NO_CHANNEL));
        }
    }

    @Override
    public void submitRole(Activity activity, ChannelRoleInfo roleInfo) {
    }

    @Override
    public void exit(Activity activity, ChannelExitCallback callback) {
        if (callback != null) {
            // Exit failure takes only the message, unlike the other failures, which wrap it in
            // XJBaseException.
            callback.onExitFailed(NO_CHANNEL);
        }
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void queryPendingPurchases(Activity activity, ChannelPurchaseQueryCallback callback) {
        if (callback != null) {
            // Answers success with no purchases instead of failing, so a caller restoring pending
            // purchases finds nothing to do.
            callback.onPurchases(Collections.<ChannelPayReceipt>emptyList());
        }
    }

    @Override
    public void consumeChannelPurchase(Activity activity, String channelPurchaseToken) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
