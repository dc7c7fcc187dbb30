/*
 * Stand-in for com.quicksdk.User from the QuickSDK Android SDK (a vendor jar no registry serves):
 * the channel account and the role reported to the channel.
 *
 * - login signs in the channel account of this device and app: its uid is derived from the
 *   product code, the package name, the device's ANDROID_ID and the account number (0 at first,
 *   one more with each switch), its user name from the uid, and each sign-in gets a fresh token.
 *   It fails while Sdk.init has not succeeded. A test's own setNextLoginResult(CANCELLED/FAILED)
 *   makes the next login report a cancel or a failure instead.
 * - logout (asked by the game, or by the player in the channel's menu) signs the account out and
 *   reports LogoutNotifier onSuccess.
 * - switchAccountInChannel is the player switching account in the channel's own menu (there is no
 *   such menu here, so a test or the example calls it): SwitchAccountNotifier gets the next
 *   account, or a cancel or failure as the call says.
 * - setGameRoleInfo keeps the last role reported (getGameRoleInfo, isGameRoleCreated).
 */
package com.quicksdk;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

public class User {

    /** How the player answers the channel's login or switch screen. */
    public enum Result { SUCCESS, CANCELLED, FAILED }

    private static final User INSTANCE = new User();

    private static volatile Result nextLoginResult = Result.SUCCESS;

    private int accountNumber;
    private int signIns;
    private UserInfo userInfo;
    private GameRoleInfo gameRoleInfo;
    private boolean gameRoleCreated;

    private User() {
    }

    public static User getInstance() {
        return INSTANCE;
    }

    /** A test's own choice of how the next login ends; it applies to one login only. */
    public static void setNextLoginResult(Result result) {
        nextLoginResult = result;
    }

    public void login(Activity activity) {
        QuickSDK.getInstance().attach(activity);
        LoginNotifier notifier = QuickSDK.getInstance().loginNotifier();
        Result result = nextLoginResult;
        nextLoginResult = Result.SUCCESS;
        if (!Sdk.getInstance().isInitialized()) {
            if (notifier != null) {
                notifier.onFailed("-1", "QuickSDK is not initialized");
            }
            return;
        }
        if (result == Result.CANCELLED) {
            Log.i(QuickSDK.TAG, "login cancelled");
            if (notifier != null) {
                notifier.onCancel();
            }
            return;
        }
        if (result == Result.FAILED) {
            Log.i(QuickSDK.TAG, "login failed");
            if (notifier != null) {
                notifier.onFailed("-1", "channel login failed");
            }
            return;
        }
        UserInfo user = signIn(activity);
        Log.i(QuickSDK.TAG, "login uid=" + user.getUID());
        if (notifier != null) {
            notifier.onSuccess(user);
        }
    }

    public void logout(Activity activity) {
        QuickSDK.getInstance().attach(activity);
        synchronized (this) {
            userInfo = null;
        }
        Log.i(QuickSDK.TAG, "logout");
        LogoutNotifier notifier = QuickSDK.getInstance().logoutNotifier();
        if (notifier != null) {
            notifier.onSuccess();
        }
    }

    /** The player switches account in the channel's menu and ends that screen with result. */
    public static void switchAccountInChannel(Activity activity, Result result) {
        QuickSDK.getInstance().attach(activity);
        SwitchAccountNotifier notifier = QuickSDK.getInstance().switchAccountNotifier();
        if (!Sdk.getInstance().isInitialized() || result == Result.FAILED) {
            if (notifier != null) {
                notifier.onFailed("-1", Sdk.getInstance().isInitialized()
                        ? "channel switch account failed" : "QuickSDK is not initialized");
            }
            return;
        }
        if (result == Result.CANCELLED) {
            if (notifier != null) {
                notifier.onCancel();
            }
            return;
        }
        UserInfo user;
        synchronized (INSTANCE) {
            INSTANCE.accountNumber++;
            user = INSTANCE.signIn(activity);
        }
        Log.i(QuickSDK.TAG, "switch account uid=" + user.getUID());
        if (notifier != null) {
            notifier.onSuccess(user);
        }
    }

    /** The signed-in channel account, or null. */
    synchronized UserInfo currentUser() {
        return userInfo;
    }

    public synchronized void setGameRoleInfo(Activity activity, GameRoleInfo info,
            boolean isCreate) {
        gameRoleInfo = info;
        gameRoleCreated = isCreate;
        Log.i(QuickSDK.TAG, "setGameRoleInfo create=" + isCreate + " " + info);
    }

    /** The role last reported through setGameRoleInfo, or null. */
    public synchronized GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    /** Whether the last role report was the report of a new role. */
    public synchronized boolean isGameRoleCreated() {
        return gameRoleCreated;
    }

    private synchronized UserInfo signIn(Activity activity) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String uid = QuickSDK.sha256Hex(Sdk.getInstance().productCode() + "|"
                + activity.getPackageName() + "|" + androidId + "|" + accountNumber)
                .substring(0, 16);
        signIns++;
        UserInfo user = new UserInfo();
        user.setUID(uid);
        user.setUserName("qk_" + uid.substring(0, 8));
        user.setToken(QuickSDK.sha256Hex(uid + "|" + Sdk.getInstance().productKey() + "|" + signIns
                + "|" + System.currentTimeMillis()).substring(0, 32));
        userInfo = user;
        return user;
    }
}
