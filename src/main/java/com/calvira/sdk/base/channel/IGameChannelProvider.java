/*
 * The interface through which the platform drives a channel SDK. Flows that finish later report
 * through the Channel*Callback types, while submitRole, logout and consumeChannelPurchase take no
 * callback. The final group forwards the host activity's results, intents and lifecycle to the
 * channel.
 */
package com.calvira.sdk.base.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * A channel's SDK as the platform drives it: init, login, pay, role, exit and the activity
 * lifecycle.
 */
public interface IGameChannelProvider {
    String getChannelId();

    int getLoginType();

    int getPayType();

    /**
     * NoopGameChannelProvider returns false here, since it stands for no channel at all.
     */
    boolean isActive();

    boolean isShowExitDialog();

    boolean useGameActivityForLogin();

    void onAppCreate(Application application);

    void onChannelInit(Activity activity, Application application, ChannelInitCallback callback);

    void login(Activity activity, ChannelLoginCallback callback);

    void pay(Activity activity, ChannelPayOrder order, ChannelPayCallback callback);

    void submitRole(Activity activity, ChannelRoleInfo roleInfo);

    void exit(Activity activity, ChannelExitCallback callback);

    void logout(Activity activity);

    void queryPendingPurchases(Activity activity, ChannelPurchaseQueryCallback callback);

    void consumeChannelPurchase(Activity activity, String channelPurchaseToken);

    /**
     * Each forward below passes the activity along; the interface itself holds no activity.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
