package com.calvira.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.login.AuthFacade;
import com.calvira.sdk.function.login.LoginHomeActivity;
import com.calvira.sdk.function.login.LoginSession;
import com.calvira.sdk.http.response.DataResponse;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * What the post-login and other-login tests share on top of LoginTestSupport: the platform
 * config loaded as the SDK loads it (sdk/getConfig, after a test's putConfig switches), the login
 * home opened through AuthFacade.startLogin, a password login submitted to the login flow as a
 * login handler does, and the hop through a step page started for a result.
 */
public final class PostLoginSupport {

    private PostLoginSupport() {
    }

    /** The server's config for this game, as the SDK stores it. */
    public static Config loadConfig() throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        HttpClient.getInstance().execute(ApiCalls.fetchConfig(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                result.set(((DataResponse) data).data);
            }

            @Override
            public void onFailure(XJNetworkException e) {
                result.set(e);
            }
        });
        Object config = TestPlatform.await(result);
        if (!(config instanceof Config)) {
            throw new AssertionError("no config: " + config);
        }
        SdkConfig.config = (Config) config;
        return SdkConfig.config;
    }

    /** The game asks for a login; the login home comes up (auto login finds nobody). */
    public static LoginHomeActivity openHome(Activity game, LoginTestSupport.GameLogin callback) {
        AuthFacade.startLogin(game, callback);
        LoginHomeActivity home = LoginTestSupport.startedBy(game, LoginHomeActivity.class);
        LoginTestSupport.idle();
        // Robolectric also lists plain starts among the starts for a result; none is pending now.
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
            continue;
        }
        return home;
    }

    /** A password login handed to the login flow, up to the first post-login page. */
    public static void passwordLogin(LoginHomeActivity home, String loginName, String password) throws InterruptedException {
        UserInfo user = new UserInfo();
        user.setLoginName(loginName);
        user.setLoginPwd(password);
        user.setTypeId(LoginType.NORMAL.getLoginType() + "");
        LoginSession.loginAndGetHandler(home).onServerLogin(user);
        LoginTestSupport.runLoading(home);
    }

    /** The page the activity started for a result under the request code, built and resumed. */
    public static <A extends Activity> A step(Activity page, Class<A> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        if (started == null || !type.getName().equals(started.intent.getComponent().getClassName())
                || started.requestCode != requestCode) {
            throw new AssertionError("expected " + type.getSimpleName() + " for " + requestCode + ", got "
                    + (started == null ? null : started.intent + " / " + started.requestCode));
        }
        A activity = Robolectric.buildActivity(type, started.intent).setup().get();
        lastStarted = started;
        return activity;
    }

    private static ShadowActivity.IntentForResult lastStarted;

    /** Waits (running the main looper) for the step page to finish, then hands its result back. */
    public static void done(Activity page, Activity step) throws InterruptedException {
        waitFor(step::isFinishing);
        shadowOf(page).receiveResult(lastStarted.intent, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        LoginTestSupport.idle();
    }

    /** Runs the main looper (where requests answer) until the condition holds, at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            LoginTestSupport.idleFor(100);
            Thread.sleep(5);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached in 10 s");
        }
    }
}
