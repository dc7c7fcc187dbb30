package com.calvira.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.calvira.sdk.callback.AuthCallBack;
import com.calvira.sdk.callback.ExitCallBack;
import com.calvira.sdk.callback.LoginCallBack;
import com.calvira.sdk.callback.PayCallBack;
import com.calvira.sdk.callback.PrivacyDialogCallBack;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.http.request.UserGameRoleRequest;

import java.util.HashMap;

/**
 * What the public SDK calls are routed to: the own platform (SdkDelegate) or a third-party channel
 * (ThirdPartyChannelAdapter). The calls only a channel needs default to doing nothing.
 */
public interface SdkApi {

    void setApplication(Application application);

    void init(Activity activity, HashMap params, AuthCallBack authCallBack, PrivacyDialogCallBack privacyDialogCallBack);

    void startLogin(Activity activity, LoginCallBack callBack);

    void logout();

    void startPay(Activity activity, BuildOrderRequest request, PayCallBack callBack);

    void submitRoleInfo(Context context, UserGameRoleRequest request);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy();

    default String getChannelId() {
        return "";
    }

    default void onNewIntent(Activity activity, Intent intent) {
    }

    default void onRestart(Activity activity) {
    }

    default void onStart(Activity activity) {
    }

    default void onStop(Activity activity) {
    }

    /** True when the channel's own exit took over; false lets the caller show the SDK's exit dialog. */
    default boolean exit(Activity activity, ExitCallBack callBack) {
        return false;
    }
}
