package com.calvira.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.calvira.sdk.base.channel.ChannelProbe;
import com.calvira.sdk.callback.AuthCallBack;
import com.calvira.sdk.callback.ExitCallBack;
import com.calvira.sdk.callback.LoginCallBack;
import com.calvira.sdk.callback.PayCallBack;
import com.calvira.sdk.callback.PrivacyDialogCallBack;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.http.request.UserGameRoleRequest;

import java.util.HashMap;

/**
 * Routes XJGame's calls to the flow the app is packaged for: the own platform (SdkDelegate), or,
 * in a channel pack (its Application is XJChannelApplication), the third-party channel adapter.
 */
public class ActivityResultDispatcher {

    private static final ActivityResultDispatcher INSTANCE = new ActivityResultDispatcher();

    private ActivityResultDispatcher() {
    }

    public static ActivityResultDispatcher getInstance() {
        return INSTANCE;
    }

    private boolean isChannel() {
        return ChannelProbe.isThirdPartyChannelPack();
    }

    private SdkApi api() {
        return isChannel() ? ThirdPartyChannelAdapter.getInstance() : SdkDelegate.getInstance();
    }

    public void onApplicationCreate(Application application) {
        api().setApplication(application);
    }

    public void authorize(Activity activity, HashMap<String, String> dataMap, AuthCallBack authCallBack,
                          PrivacyDialogCallBack privacyDialogCallBack) {
        api().init(activity, dataMap, authCallBack, privacyDialogCallBack);
    }

    public void login(Activity activity, LoginCallBack callBack) {
        api().startLogin(activity, callBack);
    }

    public void logoutAccount() {
        api().logout();
    }

    public void pay(Activity activity, BuildOrderRequest request, PayCallBack callBack) {
        api().startPay(activity, request, callBack);
    }

    public void submitUserGameRole(Context context, UserGameRoleRequest request) {
        api().submitRoleInfo(context, request);
    }

    /**
     * True when the channel's own exit dialog takes the exit over; the own platform never does.
     */
    public boolean interceptExit(Activity activity, ExitCallBack callBack) {
        return api().exit(activity, callBack);
    }

    /**
     * The exit was confirmed in the SDK's dialog: a channel pack first exits the channel, then
     * afterExit runs; the own platform runs it at once.
     */
    public void exitGame(Activity activity, Runnable afterExit) {
        if (isChannel()) {
            ThirdPartyChannelAdapter.getInstance().exitThenRun(activity, afterExit);
        } else if (afterExit != null) {
            afterExit.run();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        api().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onResume(Activity activity) {
        api().onResume(activity);
    }

    public void onPause(Activity activity) {
        api().onPause(activity);
    }

    public void onDestroy() {
        api().onDestroy();
    }

    public void onNewIntent(Activity activity, Intent intent) {
        api().onNewIntent(activity, intent);
    }

    public void onStart(Activity activity) {
        api().onStart(activity);
    }

    public void onStop(Activity activity) {
        api().onStop(activity);
    }

    public void onRestart(Activity activity) {
        api().onRestart(activity);
    }
}
