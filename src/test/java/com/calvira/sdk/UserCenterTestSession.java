package com.calvira.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.UserGameRoleRequest;
import com.calvira.sdk.util.XJGame;
import com.calvira.stub.server.PlatformServer;
import com.selsalio.game.MainActivity;
import com.selsalio.game.PlatManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A signed-in game for the user-center tests: the platform stand-in holding the config switches
 * a test sets, the game started as Unity starts it (MainActivity, PlatManager.Init, authorization
 * behind the licence gate with ShadowPlatformConfigLoader), a player signed in, and the game
 * resumed as it is when the login page closes. Test classes need
 * {@code @Config(application = GameApplication.class, shadows = ShadowPlatformConfigLoader.class,
 * instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")}.
 */
public final class UserCenterTestSession {

    private static int sequence;

    public final PlatformServer server;
    public final String loginName;
    public UserInfo user;
    public Activity game;
    private ActivityController<MainActivity> gameController;

    private UserCenterTestSession(PlatformServer server, String loginName) {
        this.server = server;
        this.loginName = loginName;
    }

    /** The platform with a fresh account and the ball switched on; switches go in before start. */
    public static UserCenterTestSession open(String prefix) throws Exception {
        PlatformServer server = TestPlatform.start();
        String loginName = prefix + (++sequence) + Long.toHexString(System.nanoTime() & 0xffffff);
        server.addAccount(loginName, "pw-" + loginName);
        // The server lives as long as the test JVM: each session starts from the same switches.
        server.putConfig("suspendedBallStatus", "100");
        for (String name : new String[]{"btSuspendedBallStatus", "suspendedBallBindingPhoneStatus", "actCodeStatus",
                "gameSpeedStatus", "suspendedBallPrivacyStatus", "accountDestroyStatu", "cimRedDotStatus",
                "cimRedDotPersonalCenterStatus"}) {
            server.putConfig(name, "101");
        }
        server.putConfig("showHeartCoins", 100);
        server.putConfig("teamRoomStatus", 101);
        server.putConfig("licensingAgreementStatus", "101");
        server.putConfig("licensingAgreementStatusDay", "2024-01-01");
        server.putConfig("storagePermissionArraignStatus", "100");
        server.putConfig("rootLimitStatus", "101");
        server.putConfig("gameName", "DH");
        return new UserCenterTestSession(server, loginName);
    }

    /** Starts and authorizes the game, signs the player in and brings the game back to the front. */
    public UserCenterTestSession start() throws Exception {
        ShadowPlatformConfigLoader.supply(server.url());
        gameController = Robolectric.buildActivity(MainActivity.class).setup();
        game = gameController.get();
        MediaTestSupport.awaitUntil("authorized", () -> PlatManager.AuthorizationIsFinish() && XJGame.isInited());
        user = MediaTestSupport.signIn(server, loginName);
        pauseGame();
        resumeGame();
        return this;
    }

    /** The floating ball on the game, or null while none is shown. */
    public View ball() {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if ("用户中心".contentEquals(String.valueOf(child.getContentDescription()))) {
                return child;
            }
        }
        return null;
    }

    public void pauseGame() {
        gameController.pause();
    }

    public void resumeGame() {
        gameController.resume();
    }

    /** A role of the player, as the game submits it (SetRoleInfo). */
    public void submitRole(String serverNum, String serverName, String roleId, String roleName) throws Exception {
        UserGameRoleRequest request = new UserGameRoleRequest();
        request.setUserNo(user.getUserNo());
        request.setLoginName(loginName);
        request.setServerNum(serverNum);
        request.setServerName(serverName);
        request.setGamersRoleId(roleId);
        request.setGamersRole(roleName);
        final AtomicReference<Object> done = new AtomicReference<>();
        HttpClient.getInstance().execute(ApiCalls.submitUserGameRole(request), new HttpClient.ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                done.set(data);
            }

            @Override
            public void onFailure(XJNetworkException e) {
                done.set(e);
            }
        });
        if (TestPlatform.await(done) instanceof Exception) {
            throw (Exception) done.get();
        }
    }
}
