package com.calvira.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.login.UserInfoRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.util.XJGame;
import com.calvira.stub.server.PlatformServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsalio.game.MainActivity;
import com.selsalio.game.PlatManager;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test helpers of the share, ads and voice tests: starting the game through its authorization
 * (behind the licence gate, with ShadowPlatformConfigLoader), signing in (the SDK's own session,
 * or a second player's session of its own next to it) and waiting for the main looper.
 */
public final class MediaTestSupport {

    private MediaTestSupport() {
    }

    /**
     * Starts the game as Unity does (its main activity runs PlatManager.Init) with the config the
     * server holds, and waits for the authorization to succeed. Needs the test class's
     * {@code @Config(application = GameApplication.class, shadows = ShadowPlatformConfigLoader.class,
     * instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")}.
     */
    public static Activity startGame(PlatformServer server) throws Exception {
        server.putConfig("licensingAgreementStatus", "101");
        server.putConfig("licensingAgreementStatusDay", "2024-01-01");
        server.putConfig("storagePermissionArraignStatus", "100");
        server.putConfig("rootLimitStatus", "101");
        server.putConfig("gameName", "DH");
        ShadowPlatformConfigLoader.supply(server.url());
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitUntil("authorized", () -> PlatManager.AuthorizationIsFinish() && XJGame.isInited());
        return game;
    }

    /**
     * Signs the player in through the SDK's HttpClient (its session cookie then goes with every
     * request) and caches the user, as a finished login does.
     */
    public static UserInfo signIn(PlatformServer server, String loginName) throws Exception {
        if (!server.hasAccount(loginName)) {
            server.addAccount(loginName, "pw-" + loginName);
        }
        final AtomicReference<Object> result = new AtomicReference<>();
        HttpClient.getInstance().execute(api().login(loginRequest(loginName)), new HttpClient.ResponseCallback<DataResponse<UserInfo>>() {
            @Override
            public void onSuccess(DataResponse<UserInfo> data) {
                result.set(data.data);
            }

            @Override
            public void onFailure(XJNetworkException e) {
                result.set(e);
            }
        });
        UserInfo user = (UserInfo) TestPlatform.await(result);
        UserSession.setUserInfo(user);
        return user;
    }

    private static ApiService api() {
        return RetrofitManager.getInstance().getRetrofit().create(ApiService.class);
    }

    private static UserInfoRequest loginRequest(String loginName) {
        UserInfoRequest request = new UserInfoRequest();
        request.setLoginId(loginName);
        request.setLoginPwd(CryptoHelper.getInstance().encrypt(PasswordEncoder.encode("pw-" + loginName)));
        request.setTypeId("1");
        return request;
    }

    /**
     * Another player on another device: signs in with a session of its own (not the SDK's) and
     * returns its session cookie, for {@link #post}.
     */
    public static String otherPlayer(PlatformServer server, String loginName) throws Exception {
        if (!server.hasAccount(loginName)) {
            server.addAccount(loginName, "pw-" + loginName);
        }
        JsonObject body = (JsonObject) JsonParser.parseString(new com.google.gson.Gson().toJson(loginRequest(loginName)));
        HttpURLConnection connection = open(server, "user/login", null, body);
        String session = null;
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    if (cookie.startsWith("XJSESSION=")) {
                        session = cookie.substring(0, cookie.indexOf(';'));
                    }
                }
            }
        }
        read(connection);
        return session;
    }

    /**
     * A request of the other player to the server; returns the server's answer.
     */
    public static JsonObject post(PlatformServer server, String path, String session, JsonObject body) throws Exception {
        return JsonParser.parseString(read(open(server, path, session, body))).getAsJsonObject();
    }

    /** A page as the WebView loading that address gets it (a refused page throws). */
    public static String fetch(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static HttpURLConnection open(PlatformServer server, String path, String session, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (session != null) {
            connection.setRequestProperty("Cookie", session);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs the main looper (its clock moving on 50 ms a step, so delayed posts run) until the
     * condition holds; fails after 2000 steps (at least 20 s).
     */
    public static void awaitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int step = 0; step < 2000 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for: " + what, condition.getAsBoolean());
    }

    /**
     * Lets requests in flight answer and the main looper run for a while, for checks that
     * something did not happen.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
