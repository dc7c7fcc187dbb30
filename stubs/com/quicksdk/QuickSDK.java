/*
 * Stand-in for com.quicksdk.QuickSDK from the QuickSDK Android SDK (a vendor jar no registry
 * serves): the holder of the game's notifiers and of the channel settings.
 *
 * The channel settings a real channel pack carries are read here from the application's
 * meta-data (absent ones take the default):
 *   quicksdk_channel_type      int, the channel type Extend.getChannelType answers (default 0)
 *   quicksdk_show_exit_dialog  boolean, whether the channel shows its own exit dialog (false)
 *   quicksdk_extra_KEY         the value Extend.getExtrasConfig("KEY") answers (default "")
 * They are read on each call from the Application the SDK knows (QuickSdkApplication, or the
 * activity handed to Sdk), so a test may change them through getApplicationInfo().metaData.
 */
package com.quicksdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class QuickSDK {

    static final String TAG = "QuickSDK";

    private static final QuickSDK INSTANCE = new QuickSDK();

    private volatile Context context;
    private volatile boolean landScape;
    private volatile InitNotifier initNotifier;
    private volatile LoginNotifier loginNotifier;
    private volatile LogoutNotifier logoutNotifier;
    private volatile SwitchAccountNotifier switchAccountNotifier;
    private volatile PayNotifier payNotifier;
    private volatile ExitNotifier exitNotifier;

    private QuickSDK() {
    }

    public static QuickSDK getInstance() {
        return INSTANCE;
    }

    public void setInitNotifier(InitNotifier initNotifier) {
        this.initNotifier = initNotifier;
    }

    public void setLoginNotifier(LoginNotifier loginNotifier) {
        this.loginNotifier = loginNotifier;
    }

    public void setLogoutNotifier(LogoutNotifier logoutNotifier) {
        this.logoutNotifier = logoutNotifier;
    }

    public void setSwitchAccountNotifier(SwitchAccountNotifier switchAccountNotifier) {
        this.switchAccountNotifier = switchAccountNotifier;
    }

    public void setPayNotifier(PayNotifier payNotifier) {
        this.payNotifier = payNotifier;
    }

    public void setExitNotifier(ExitNotifier exitNotifier) {
        this.exitNotifier = exitNotifier;
    }

    /** The orientation the channel's own screens (login, cashier, dialogs) take. */
    public void setIsLandScape(boolean landScape) {
        this.landScape = landScape;
        Log.i(TAG, "setIsLandScape " + landScape);
    }

    public boolean isShowExitDialog() {
        Object value = setting("quicksdk_show_exit_dialog");
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }

    InitNotifier initNotifier() {
        return initNotifier;
    }

    LoginNotifier loginNotifier() {
        return loginNotifier;
    }

    LogoutNotifier logoutNotifier() {
        return logoutNotifier;
    }

    SwitchAccountNotifier switchAccountNotifier() {
        return switchAccountNotifier;
    }

    PayNotifier payNotifier() {
        return payNotifier;
    }

    ExitNotifier exitNotifier() {
        return exitNotifier;
    }

    boolean isLandScape() {
        return landScape;
    }

    /** Keeps the application the SDK works for; any context of the app will do. */
    void attach(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    Context context() {
        return context;
    }

    /** A meta-data value of the application, or null when absent or no application is known. */
    Object setting(String name) {
        Context app = context;
        if (app == null || app.getApplicationInfo() == null) {
            return null;
        }
        Bundle metaData = app.getApplicationInfo().metaData;
        return metaData == null ? null : metaData.get(name);
    }

    static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
