package com.calvira.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvira.sdk.callback.LoginCallBack;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.function.login.LoginSession;
import com.calvira.sdk.function.login.page.LoginLoadingActivity;
import com.calvira.sdk.util.XJGame;
import com.calvira.sdk.util.common.ClickGuard;
import com.calvira.stub.server.PlatformServer;
import com.selsalio.game.MainActivity;
import com.selsalio.game.PlatManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * What the login tests share. The game starts as Unity starts it (its Application, then
 * MainActivity whose PlatManager.Init authorizes the SDK); behind the licence gate the test
 * supplies what the decrypted platform config gives (ShadowPlatformConfigLoader, so test classes
 * need {@code @Config(shadows = ShadowPlatformConfigLoader.class, instrumentedPackages =
 * "com.calvira.sdk.PlatformConfigLoader")}). The platform stand-in's game config has no post-login
 * step switched on. Also: what Unity received, and the hop through LoginLoadingActivity whose
 * result goes back to the page that started it.
 */
public final class LoginTestSupport {

    private LoginTestSupport() {
    }

    /**
     * The stand-in server with this game's config: SMS codes, no real-name, bind-phone,
     * activation-code, remote-login or update step.
     */
    public static PlatformServer server() throws Exception {
        resetStatics();
        UnityPlayer.clearSentMessages();
        ShadowPlatformConfigLoader.reset();
        SdkConfig.config = null;
        PlatformServer server = TestPlatform.start();
        server.putConfig("licensingAgreementStatus", "101");
        server.putConfig("storagePermissionArraignStatus", "100");
        server.putConfig("rootLimitStatus", "101");
        server.putConfig("userCertificationStatus", 101);
        server.putConfig("smsCodeStatus", "100");
        for (String off : new String[]{"sdkVersionStatus", "sdkVersionTapStatus", "bindPhoneStatus",
                "gameActivationCodeStatus", "remoteLoginState", "noPhoneLoginStatus", "customServiceStatus",
                "visitorLoginStatus", "phoneLoginStatus", "emailRegisterStatus"}) {
            server.putConfig(off, "101");
        }
        server.putConfig("accountInvestigationStatus", 101);
        server.requireActivationCode(false);
        UserSessionManager.getInstance().init(RuntimeEnvironment.getApplication(), null);
        return server;
    }

    /**
     * Without the game's start: the stand-in server and, as SdkConfig.config, a config without
     * real-name, bind-phone or activation steps; the saved accounts are read again. Pages are
     * then opened from host() through AuthFacade.
     */
    public static PlatformServer start() throws IOException {
        resetStatics();
        PlatformServer server = TestPlatform.start();
        Config config = new Config();
        config.userCertificationStatus = 101;
        config.smsCodeStatus = "100";
        SdkConfig.config = config;
        UserSessionManager.getInstance().init(RuntimeEnvironment.getApplication(), config);
        return server;
    }

    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A game login callback that records what it was told. */
    public static class GameLogin implements LoginCallBack {
        public UserInfo success;
        public int fails;
        public int cancels;

        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            success = userInfo;
        }

        @Override
        public void onLoginFail() {
            fails++;
        }

        @Override
        public void onLoginCancel() {
            cancels++;
        }
    }

    /**
     * The game's main activity once PlatManager.Init has authorized the SDK.
     */
    public static MainActivity launchGame(PlatformServer server) throws InterruptedException {
        ShadowPlatformConfigLoader.supply(server.url());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!StartHarness.until(() -> PlatManager.AuthorizationIsFinish() && XJGame.isInited())) {
            throw new AssertionError("authorization did not finish");
        }
        return main;
    }

    /**
     * The test sandbox keeps the SDK's static state from one test to the next, while its clock
     * starts again: earlier taps, sessions and tracked pages are forgotten.
     */
    private static void resetStatics() {
        try {
            Field clicks = ClickGuard.class.getDeclaredField("lastClickTimes");
            clicks.setAccessible(true);
            ((Map<?, ?>) clicks.get(null)).clear();
            Field session = LoginSession.class.getDeclaredField("currentSession");
            session.setAccessible(true);
            session.set(null, null);
            Field flag = LoginSession.class.getDeclaredField("lastCancelLogin");
            flag.setAccessible(true);
            flag.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        LoginSession.setLoginType(null);
        UserSession.clearUser();
        ActivityTracker.getInstance().finishAll();
    }

    /** The JSON Unity last received under that id, or null. */
    public static JSONObject unity(String id) throws JSONException {
        JSONObject found = null;
        for (UnityPlayer.Message m : UnityPlayer.getSentMessages()) {
            JSONObject json = new JSONObject(m.message);
            if (id.equals(json.getString("requestId"))) {
                found = json;
            }
        }
        return found;
    }

    /** The "msg" object Unity last received under that id, or null. */
    public static JSONObject unityMsg(String id) throws JSONException {
        JSONObject json = unity(id);
        return json == null || json.optString("msg").isEmpty() ? null : new JSONObject(json.getString("msg"));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A view of the activity by its id name. */
    public static View view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** Runs the main looper until the condition holds (requests answer on it), at most 10 s. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
        }
        idle();
    }

    /**
     * Robolectric records each start twice (plain, and for a result); once a test has taken the
     * start it expected, both records are dropped, so "nothing else was started" can be asked.
     */
    public static void forgetStarted(Activity any) {
        while (shadowOf(any).getNextStartedActivity() != null) {
            // dropped
        }
        while (shadowOf(any).getNextStartedActivityForResult() != null) {
            // dropped
        }
    }

    /** Builds (through resume) the activity the page started last. */
    public static <A extends Activity> A startedBy(Activity page, Class<A> type) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        forgetStarted(page);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void runLoading(Activity page) throws InterruptedException {
        runLoading(page, false);
    }

    /**
     * Runs the LoginLoadingActivity the page started for a result until it finishes (its wait
     * animation, then the request to the server), and hands its result back to the page. With
     * cancel the player taps "切换账号" on the loading card instead of waiting.
     */
    public static void runLoading(Activity page, boolean cancel) throws InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        if (started == null || !LoginLoadingActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("expected LoginLoadingActivity to be started for a result");
        }
        forgetStarted(page);
        LoginLoadingActivity loading = Robolectric.buildActivity(LoginLoadingActivity.class, started.intent).setup().get();
        if (cancel) {
            view(loading, "tv_switch_account").performClick();
        }
        long end = System.currentTimeMillis() + 10_000;
        while (!loading.isFinishing() && System.currentTimeMillis() < end) {
            idleFor(500);
            Thread.sleep(5);
        }
        if (!loading.isFinishing()) {
            throw new AssertionError("LoginLoadingActivity did not finish");
        }
        shadowOf(page).receiveResult(started.intent, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
        idle();
    }
}
