/*
 * Bridges QuickSDK login results to one ChannelLoginCallback at a time. signIn stores the
 * callback, installs a LoginNotifier and starts the SDK login on the UI thread. Each outcome takes
 * the stored callback and clears it, so a result is delivered at most once. signOut and release
 * drop the pending callback, so a late SDK result is ignored.
 */
package com.calvira.sdk.channel.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.calvira.sdk.base.channel.ChannelLoginCallback;
import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.base.login.XJUserInfo;

/**
 * 渠道登录委托，负责登录回调桥接与账号切换登出
 */
public class QuickSdkLoginDelegate {

    private static final String TAG = "QuickSdkLogin";

    /**
     * Callback of the login in progress; null once a result is delivered or the login is
     * abandoned.
     */
    private ChannelLoginCallback pendingCallback;

    public void release() {
        pendingCallback = null;
    }

    /**
     * The callback is stored before the null check so that a null activity is still reported
     * through fail.
     */
    public void signIn(final Activity activity, ChannelLoginCallback callback) {
        this.pendingCallback = callback;
        if (activity == null) {
            fail(new XJBaseException("quicksdk login: activity is null"));
            return;
        }
        // A new notifier replaces the previous one on each sign-in; all three branches read the
        // shared pendingCallback field, not the callback argument.
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                Log.i(TAG, "login success uid=" + (userInfo == null ? null : userInfo.getUID()));
                XJUserInfo xjUser = QuickSdkInitDelegate.toXJUser(userInfo);
                // The field is cleared before calling out, so a repeated SDK success cannot reach
                // the caller twice.
                ChannelLoginCallback cb = pendingCallback;
                pendingCallback = null;
                if (cb != null) cb.onLoginSuccess(xjUser);
            }

            @Override
            public void onFailed(String code, String msg) {
                // Only the SDK code goes into the error text; msg is not passed on.
                fail(new XJBaseException("quicksdk login failed: " + code));
            }

            @Override
            public void onCancel() {
                ChannelLoginCallback cb = pendingCallback;
                pendingCallback = null;
                if (cb != null) cb.onLoginCancel();
            }
        });
        // The SDK login call is posted to the activity's UI thread; the notifier is already set by
        // then, so no result can arrive without a handler.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User.getInstance().login(activity);
            }
        });
    }

    /**
     * Clearing first means a login still in flight ends silently instead of reporting to the old
     * caller.
     */
    public void signOut(final Activity activity) {
        pendingCallback = null;
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User.getInstance().logout(activity);
            }
        });
    }

    /**
     * Shared by the null-activity path and the SDK failure branch; the take-and-clear order
     * matches the other outcomes.
     */
    private void fail(XJBaseException error) {
        ChannelLoginCallback cb = pendingCallback;
        pendingCallback = null;
        if (cb != null) cb.onLoginFailed(error);
    }
}
