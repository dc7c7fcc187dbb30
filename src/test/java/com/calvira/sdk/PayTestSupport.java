package com.calvira.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.function.login.LoginHomeActivity;
import com.calvira.stub.server.PlatformServer;
import com.selsalio.game.MainActivity;
import com.selsalio.game.PlatManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the pay and channel tests share: the game as Unity runs it (MainActivity authorizing
 * through PlatManager.Init against the platform stand-in, with what a decrypted config gives,
 * then PlatManager.Login), and what the game's C# side received. Tests using it run with
 * {@code @Config(shadows = ShadowPlatformConfigLoader.class,
 * instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")}.
 */
public final class PayTestSupport {
    public static final String PASSWORD = "secret01";

    private PayTestSupport() {
    }

    /** The platform stand-in with the game's config, and what a decrypted config gives. */
    public static PlatformServer startServer() throws IOException {
        PlatformServer server = TestPlatform.start();
        ShadowPlatformConfigLoader.supply(server.url());
        server.putConfig("userCertificationStatus", 101);
        server.putConfig("licensingAgreementStatus", "101");
        server.putConfig("gameName", "DH");
        UnityPlayer.clearSentMessages();
        return server;
    }

    /** The game's main activity, created and resumed; waits until authorization has ended. */
    public static ActivityController<MainActivity> launchGame() throws InterruptedException {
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
    public static List<String> unityRequests() {
        List<String> ids = new ArrayList<>();
        try {
            for (UnityPlayer.Message message : UnityPlayer.getSentMessages()) {
                ids.add(new JSONObject(message.message).getString("requestId"));
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return ids;
    }

    /** The requestId Unity received last. */
    public static String lastUnityRequest() {
        List<String> ids = unityRequests();
        return ids.get(ids.size() - 1);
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

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        if (!StartHarness.until(condition)) {
            throw new AssertionError("timed out waiting");
        }
    }
}
