package com.calvira.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.calvira.sdk.channel.pack.XJChannelApplication;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.XJConfigParam;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.entity.type.XJPlatformType;
import com.calvira.sdk.function.login.LoginHomeActivity;
import com.calvira.stub.server.PlatformServer;
import com.selsalio.game.GameApplication;
import com.selsalio.game.MainActivity;
import com.selsalio.game.PlatManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the pay and channel tests share: the game as Unity runs it (the app's start, MainActivity
 * authorizing through PlatManager.Init against the platform stand-in, PlatManager.Login), and
 * the requestIds the game's C# side received.
 */
public final class PayTestSupport {
    public static final String PASSWORD = "secret01";

    private PayTestSupport() {
    }

    /**
     * Test-only: what a decrypted platform config gives (the stand-in's address). The licence
     * gate itself stays in main code.
     */
    @Implements(PlatformConfigLoader.class)
    public static class ShadowConfigLoader {
        @Implementation
        protected static XJConfigParam loadConfigParam(Context context, XJPlatformType platformType, String appKey)
                throws IOException {
            XJConfigParam param = new XJConfigParam();
            param.apiUrl = TestPlatform.start().url();
            param.systemId = "1";
            param.perfix = "XJ";
            param.introduction = "10001";
            return param;
        }
    }

    /** The platform stand-in with the game's config; the app started as its Application does. */
    public static PlatformServer startServer() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        if (!(app instanceof GameApplication) && !(app instanceof XJChannelApplication)) {
            PlatManager.AppOnCreate(app);
        }
        PlatformServer server = TestPlatform.start();
        server.putConfig("userCertificationStatus", 101);
        server.putConfig("licensingAgreementStatus", "101");
        server.putConfig("gameName", "DH");
        UnityPlayer.clearSentMessages();
        return server;
    }

    /** The game's main activity, created and resumed; waits until authorization has ended. */
    public static ActivityController<MainActivity> launchGame() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        await(PlatManager::AuthorizationIsFinish);
        return game;
    }

    /** The account signs in by itself (saved on the device) through PlatManager.Login. */
    public static void logIn(PlatformServer server, Activity game, String loginName) throws Exception {
        server.addAccount(loginName, PASSWORD);
        UserInfo saved = new UserInfo();
        saved.setLoginName(loginName);
        saved.setLoginPwd(PASSWORD);
        saved.setTypeId(LoginType.NORMAL.getLoginType() + "");
        UserSessionManager.getInstance().saveUser(game, saved);
        PlatManager.Login();
        LoginHomeActivity home = LoginTestSupport.startedBy(game, LoginHomeActivity.class);
        LoginTestSupport.runLoading(home);
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the login's own pages, already run
        }
    }

    /** The requestIds Unity received, oldest first. */
    public static List<String> unityRequests() throws Exception {
        List<String> ids = new ArrayList<>();
        for (UnityPlayer.Message message : UnityPlayer.getSentMessages()) {
            ids.add(new JSONObject(message.message).getString("requestId"));
        }
        return ids;
    }

    /**
     * A channel pack's game as a new process starts it: nothing authorized, QuickSDK holds no
     * init and no account (process-wide state of the SDK and the stand-in cleared), then MainActivity
     * authorizes, the player agreeing to the channel's first-run privacy dialog when it shows.
     */
    public static ActivityController<MainActivity> launchChannelGame() throws Exception {
        setStatic(Class.forName("com.calvira.sdk.channel.quicksdk.QuickSdkInitDelegate"), "sSdkInited", false);
        setStatic(AuthManager.class, "initialized", false);
        setField(com.quicksdk.Sdk.getInstance(), "initialized", false);
        setField(com.quicksdk.User.getInstance(), "userInfo", null);
        setField(com.quicksdk.Payment.getInstance(), "pendingOrder", null);
        setField(com.quicksdk.Payment.getInstance(), "decidedResult", null);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog privacy = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (privacy != null) {
            privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        await(PlatManager::AuthorizationIsFinish);
        return game;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Test-only: turns System.exit into a SecurityException the test can catch. */
    public static final class ExitTrap extends SecurityManager implements AutoCloseable {
        public volatile Integer status;

        @SuppressWarnings("removal")
        public ExitTrap() {
            System.setSecurityManager(this);
        }

        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkPermission(java.security.Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }

        @Override
        @SuppressWarnings("removal")
        public void close() {
            System.setSecurityManager(null);
        }
    }

    /** The last message Unity received. */
    public static String lastUnityMessage() {
        List<UnityPlayer.Message> messages = UnityPlayer.getSentMessages();
        return messages.get(messages.size() - 1).message;
    }

    /** Whether something was logged with that text in it. */
    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper and its clock for that long, letting replies arrive meanwhile. */
    public static void idleFor(long millis) throws InterruptedException {
        for (long spent = 0; spent < millis; spent += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, at most 10 s. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (!condition.call() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(5);
            }
            if (!condition.call()) {
                throw new AssertionError("timed out waiting");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
