/*
 * Drives each step the SDK runs between a successful login and the game's success callback, using
 * Robolectric and the test platform server. A test puts switches into the server's config, reloads
 * it, opens the login home with a recording game callback and logs in. It then walks the page that
 * step opens and checks whether and when the game is told of the login. PostLoginSupport.step
 * returns a page started from the login home, and done closes it out. Views are found by resource
 * name through ReflectResource. Static flags such as SdkConfig.isSimulator, SdkConfig.inForeground
 * and Config2.debug live outside the test instance, and setUp resets only isSimulator among them.
 */
package com.calvira.sdk.function.login;

import static com.calvira.sdk.PostLoginSupport.done;
import static com.calvira.sdk.PostLoginSupport.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belronia.sdk.analysis.Config2;
import com.calvira.sdk.AccountTipsDialog;
import com.calvira.sdk.CharacterTipsDialog;
import com.calvira.sdk.LoginTestSupport;
import com.calvira.sdk.PayTestSupport;
import com.calvira.sdk.PostLoginSupport;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.activity.OnlineHeartQrActivity;
import com.calvira.sdk.dialog.afterlogin.ImmaturityRemainingAvailableTipsActivity;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginResultType;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.function.certification.XJCertificationActivity;
import com.calvira.sdk.function.login.page.PostLoginProxyActivity;
import com.calvira.sdk.function.login.page.XJBindPhoneActivity;
import com.calvira.sdk.http.request.login.RegisterRequest;
import com.calvira.sdk.util.XJGame;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.stub.server.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The steps between a successful login and the game's callback (LoginFlow.runPostLogin), each
 * walked from the login home against the platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PostLoginJobsTest {

    /**
     * ID numbers that certification accepts: the adult one certifies plainly, while the minor one
     * makes the platform return the play-time notice in the minor test.
     */
    private static final String ADULT_ID = "110101199001011234";
    private static final String MINOR_ID = "110101201501011234";

    private PlatformServer server;
    /**
     * Records what the game is told: success stays null until a login reaches the game, and fails
     * counts refused logins.
     */
    private LoginTestSupport.GameLogin game;
    private LoginHomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = LoginTestSupport.start();
        // No step is on unless a test switches it on.
        server.clearConfig();
        // Certification is pinned to 101, the off value here; tests that want the certification
        // page put 100 over it.
        server.putConfig("userCertificationStatus", 101);
        // Reset because the simulator test sets this static flag to true.
        SdkConfig.isSimulator = false;
        game = new LoginTestSupport.GameLogin();
    }

    /**
     * Adds the account with a fixed password and reloads the config so this test's putConfig calls
     * are read. It then opens the login home on a host activity and signs in through the password
     * form, so any step the config switches on starts from this call.
     */
    private void login(String name) throws Exception {
        server.addAccount(name, "pw123456");
        PostLoginSupport.loadConfig();
        home = PostLoginSupport.openHome(LoginTestSupport.host(), game);
        PostLoginSupport.passwordLogin(home, name, "pw123456");
    }

    /**
     * Resolves the widget id from its name with ReflectResource and searches the activity's views;
     * the generic return lets callers assign the result to any View subtype.
     */
    private static <V extends View> V view(Activity activity, String name) {
        return activity.findViewById(ReflectResource.getInstance(activity).getWidgetViewID(name));
    }

    /**
     * Same name lookup, but searched in the dialog fragment's own view; the id still comes from
     * the activity's resources.
     */
    private static <V extends View> V view(Activity activity, android.app.Fragment dialog, String name) {
        return dialog.getView().findViewById(ReflectResource.getInstance(activity).getWidgetViewID(name));
    }

    private static void type(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    /**
     * Idles the looper after the click so posted work, toasts and started pages are processed
     * before the test asserts.
     */
    private static void click(Activity activity, String name) {
        view(activity, name).performClick();
        LoginTestSupport.idle();
    }

    @Test
    public void mandatoryCertificationChecksTheFormThenReachesTheGame() throws Exception {
        // With both certification switches at 100 the page is mandatory; the skippable test below
        // sets only userCertificationStatus.
        server.putConfig("userCertificationStatus", 100);
        server.putConfig("loginCertificationStatus", "100");
        login("cert01");

        XJCertificationActivity cert = step(home, XJCertificationActivity.class, 20737);
        // Mandatory: no back icon, and back does not leave the page.
        assertEquals(View.GONE, view(cert, "iv_back").getVisibility());
        // In mandatory mode back is swallowed, so the page and the pending login both stay.
        cert.onBackPressed();
        assertFalse(cert.isFinishing());

        // A blank name with a valid ID is refused by the page itself, and the toast is there right
        // after the click without waiting.
        type(cert, "et_real_name", "");
        type(cert, "et_id_card", ADULT_ID);
        click(cert, "btn_certification");
        assertEquals("真实姓名不能为空！", ShadowToast.getTextOfLatestToast());

        // An ID number of the wrong form: the platform refuses it and the page stays.
        type(cert, "et_real_name", "张三");
        type(cert, "et_id_card", "12345");
        click(cert, "btn_certification");
        // waitFor polls because the refusal comes back from the server; success still null shows
        // the login is held.
        PostLoginSupport.waitFor(() -> "姓名或身份证号不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cert.isFinishing());
        assertNull(game.success);

        type(cert, "et_id_card", ADULT_ID);
        // Switched on only around the successful submit and back off once the page is done, as it
        // is a static flag.
        Config2.debug = true;
        click(cert, "btn_certification");
        done(home, cert);
        Config2.debug = false;

        assertNotNull(game.success);
        // A completed certification leaves "1" on the cached user; the skippable test sees "0"
        // after leaving without one.
        assertEquals("1", UserSession.getCachedUser().getIsCertification());
        // The name and ID number go to the platform only, never into the tracked events.
        assertFalse(PayTestSupport.logged(ADULT_ID));
    }

    @Test
    public void skippableCertificationStopsAfterFiveFailuresAndCanBeLeft() throws Exception {
        server.putConfig("userCertificationStatus", 100);
        login("cert02");

        XJCertificationActivity cert = step(home, XJCertificationActivity.class, 20737);
        assertEquals(View.VISIBLE, view(cert, "iv_back").getVisibility());
        type(cert, "et_real_name", "李四");
        // A ten-digit number the server refuses, reused for every failing attempt below.
        type(cert, "et_id_card", "1101011990");
        // Five refused submits. The toast is reset each round so waitFor sees this round's message
        // rather than the last one; the sixth attempt below hits the limit.
        for (int i = 1; i <= 5; i++) {
            ShadowToast.reset();
            click(cert, "btn_certification");
            PostLoginSupport.waitFor(() -> "姓名或身份证号不正确".equals(ShadowToast.getTextOfLatestToast()));
        }
        // The attempt limit: even a correct number is not sent any more.
        type(cert, "et_id_card", ADULT_ID);
        click(cert, "btn_certification");
        // The limit message appears at once after the click, with no wait for the server.
        assertEquals("您验证次数过多,请退出重试", ShadowToast.getTextOfLatestToast());

        // Skippable: leaving the page lets the login go on without a real name.
        click(cert, "iv_back");
        done(home, cert);
        assertNotNull(game.success);
        assertEquals("0", UserSession.getCachedUser().getIsCertification());
    }

    @Test
    public void bindingThePhoneIsForcedAndTakesOnlyTheSentCode() throws Exception {
        // bindPhoneStatus 100 makes binding forced, so back is hidden and ignored like mandatory
        // certification.
        server.putConfig("bindPhoneStatus", "100");
        login("bind01");

        XJBindPhoneActivity bind = step(home, XJBindPhoneActivity.class, 20740);
        assertEquals(View.GONE, view(bind, "iv_back").getVisibility());
        bind.onBackPressed();
        assertFalse(bind.isFinishing());

        type(bind, "et_phone", "13800000001");
        click(bind, "tv_send_code");
        PostLoginSupport.waitFor(() -> "获取验证码成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the code it sent for each phone, which lets the test type the right one
        // later.
        String code = server.lastCode("13800000001");

        // Picks a code sure to differ from the sent one: 000000 sent gives 111111 typed, any other
        // code gives 000000.
        type(bind, "et_code", "000000".equals(code) ? "111111" : "000000");
        click(bind, "btn_bind");
        PostLoginSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());

        type(bind, "et_code", code);
        click(bind, "btn_bind");
        done(home, bind);
        assertNotNull(game.success);
        // The bound number lands on the cached user as newBindMobileNo.
        assertEquals("13800000001", UserSession.getCachedUser().getNewBindMobileNo());
    }

    @Test
    public void aMinorCertifiedAtLoginGetsThePlayTimeNotice() throws Exception {
        server.putConfig("userCertificationStatus", 100);
        login("minor01");

        XJCertificationActivity cert = step(home, XJCertificationActivity.class, 20737);
        type(cert, "et_real_name", "王小明");
        type(cert, "et_id_card", MINOR_ID);
        click(cert, "btn_certification");
        done(home, cert);

        // The platform's notice for a minor comes back from certification and is shown before the game.
        ImmaturityRemainingAvailableTipsActivity tips = step(home, ImmaturityRemainingAvailableTipsActivity.class, 20738);
        assertTrue(((TextView) view(tips, "tv_message")).getText().toString().contains("未成年"));
        // Back is ignored on the notice as well; only btn_confirm releases the login, so success
        // stays null until then.
        tips.onBackPressed();
        assertFalse(tips.isFinishing());
        assertNull(game.success);
        click(tips, "btn_confirm");
        done(home, tips);
        assertNotNull(game.success);
        // Certifying with the minor ID leaves whetherAdult "101" on the cached user.
        assertEquals("101", UserSession.getCachedUser().getWhetherAdult());
    }

    @Test
    public void aMinorOutOfPlayTimeIsRefusedWithAnExitNotice() throws Exception {
        // No step switch is needed: the account is set to age 12 with 60 units of play time used,
        // and the login itself is refused.
        server.addAccount("minor02", "pw123456");
        server.setAge("minor02", 12);
        server.usePlayTime("minor02", 60);
        PostLoginSupport.loadConfig();
        home = PostLoginSupport.openHome(LoginTestSupport.host(), game);
        PostLoginSupport.passwordLogin(home, "minor02", "pw123456");

        // The refusal reaches the game as exactly one failure callback and no success.
        assertEquals(1, game.fails);
        assertNull(game.success);
        // The refusal ends in a notice whose only button leaves the game.
        LoginTestSupport.idleFor(1000);
        AccountTipsDialog notice = (AccountTipsDialog) home.getFragmentManager().findFragmentByTag("AccountTipsDialog");
        assertNotNull(notice);
        assertTrue(((TextView) view(home, notice, "tv_message")).getText().toString().contains("游戏时间已用完"));
        assertEquals("退出游戏", ((TextView) view(home, notice, "btn_confirm")).getText().toString());
    }

    @Test
    public void theExclusiveQrPageIsPassedBeforeTheGame() throws Exception {
        server.putConfig("exclusiveStatus", "100");
        // The QR address is on the test server, so the WebView's loaded URL can be compared
        // exactly.
        server.putConfig("exclusiveQrUrl", server.url() + "exclusive/qr.png");
        login("excl01");

        OnlineHeartQrActivity qr = step(home, OnlineHeartQrActivity.class, 20739);
        // The WebView shadow records the last URL loaded, showing the page loads the configured
        // address unchanged.
        assertEquals(server.url() + "exclusive/qr.png", shadowOf((WebView) view(qr, "wv_qr")).getLastLoadedUrl());
        qr.onBackPressed();
        assertFalse(qr.isFinishing());
        assertNull(game.success);
        click(qr, "btn_confirm");
        done(home, qr);
        assertNotNull(game.success);
    }

    @Test
    public void aNewAccountOnASimulatorGetsTheMobileTipAndCanSwitchAccount() throws Exception {
        // simulatorStatus 100 together with isSimulator true turns the simulator tip on; sim02 is
        // made now for the switch later.
        server.putConfig("simulatorStatus", 100);
        server.addAccount("sim02", "pw123456");
        PostLoginSupport.loadConfig();
        SdkConfig.isSimulator = true;
        home = PostLoginSupport.openHome(LoginTestSupport.host(), game);

        // Registers a new account straight through the flow's handler, not the register page, as a
        // non-visitor ("101") of the normal login type; runLoading then drives the loading step so
        // the result comes back.
        RegisterRequest register = new RegisterRequest();
        register.setLoginName("sim01");
        register.setLoginPwd("pw123456");
        register.setTypeId(LoginType.NORMAL.getLoginType());
        register.setVisitor("101");
        LoginSession.loginAndGetHandler(home).submitRegister(register);
        LoginTestSupport.runLoading(home);

        // The tip is a dialog fragment found by tag on the login home, and the game hears nothing
        // while it shows.
        CharacterTipsDialog tip = (CharacterTipsDialog) home.getFragmentManager().findFragmentByTag("CharacterTipsDialog");
        assertNotNull(tip);
        assertTrue(((TextView) view(home, tip, "tv_message")).getText().toString().contains("移动端创建角色"));
        assertNull(game.success);

        // Switching closes the tip and leaves the login page for another account.
        view(home, tip, "btn_switch").performClick();
        LoginTestSupport.idle();
        assertNull(home.getFragmentManager().findFragmentByTag("CharacterTipsDialog"));
        assertNull(game.success);
        // The login home is still usable after switching, so the success the game gets is for
        // sim02, not for the registered sim01.
        PostLoginSupport.passwordLogin(home, "sim02", "pw123456");
        assertEquals("sim02", game.success.getLoginName());
    }

    @Test
    public void heartbeatsRunInTheForegroundAndEndAMinorsPlayTime() throws Exception {
        // Login and online-time heartbeats are both switched on, each with a step value of 1.
        server.putConfig("loginHeartStatus", "100");
        server.putConfig("loginHeartStatusStep", 1);
        server.putConfig("onlinetimeLimitStatus", "100");
        server.putConfig("onlinetimeLimitStatusStep", 1);
        server.addAccount("beat01", "pw123456");
        server.setAge("beat01", 12);
        PostLoginSupport.loadConfig();
        // Set before login; this static flag is not reset by setUp.
        SdkConfig.inForeground = true;
        Activity gameActivity = LoginTestSupport.host();
        home = PostLoginSupport.openHome(gameActivity, game);
        PostLoginSupport.passwordLogin(home, "beat01", "pw123456");
        // The age-12 account gets the play-time notice at login, which must be confirmed before
        // the game is told.
        ImmaturityRemainingAvailableTipsActivity tips = step(home, ImmaturityRemainingAvailableTipsActivity.class, 20738);
        click(tips, "btn_confirm");
        done(home, tips);
        assertNotNull(game.success);

        // Scheduled once the game is in the foreground: the login heartbeat goes out, and the
        // minor's online-time heartbeat finds the day's hour used up and forces the exit.
        server.usePlayTime("beat01", 60);
        // onResume on the game activity starts the scheduling. The waits poll until the server
        // counts one login heartbeat and the exit dialog is attached to the game activity, not the
        // login home.
        XJGame.onResume(gameActivity);
        PostLoginSupport.waitFor(() -> server.loginHeartbeats("beat01") == 1);
        PostLoginSupport.waitFor(() -> gameActivity.getFragmentManager().findFragmentByTag("AccountTipsDialog") != null);
        AccountTipsDialog notice = (AccountTipsDialog) gameActivity.getFragmentManager().findFragmentByTag("AccountTipsDialog");
        assertTrue(((TextView) view(gameActivity, notice, "tv_message")).getText().toString().contains("游戏时间已用完"));
        assertEquals("退出游戏", ((TextView) view(gameActivity, notice, "btn_confirm")).getText().toString());
        XJGame.onPause(gameActivity);
    }

    /**
     * Builds the least a success result carries: the name, a user number and token derived from
     * it, and the normal login type as a string.
     */
    private static UserInfo signedIn(String name) {
        UserInfo user = new UserInfo();
        user.setLoginName(name);
        user.setUserNo("u-" + name);
        user.setToken("t-" + name);
        user.setTypeId(LoginType.NORMAL.getLoginType() + "");
        return user;
    }

    /** The login's result arrives while no platform config is loaded. */
    @Test
    public void aLoginResultWhileTheConfigIsNotLoadedPassesItsSteps() throws Exception {
        PostLoginSupport.loadConfig();
        home = PostLoginSupport.openHome(LoginTestSupport.host(), game);
        // The config is cleared after the home is open, so the result arrives with no config; the
        // flow still has to reach the game.
        SdkConfig.config = null;
        // Sends the success code straight to the handler, skipping the password page.
        LoginSession.getHandler().dispatchLoginResult(String.valueOf(LoginResultType.LOGIN_RESULT_TYPE_SUC.getResultType()), signedIn("early01"));
        assertEquals("early01", game.success.getLoginName());
    }

    /** Results that arrive before the login home has come up, so no login page is open. */
    @Test
    public void resultsArrivingWithNoLoginPageOpenAreHandled() throws Exception {
        PostLoginSupport.loadConfig();
        Activity host = LoginTestSupport.host();
        // Login starts on the host, but the started page is forgotten, so no login home comes up
        // and the flow has no page.
        AuthFacade.startLogin(host, game);
        LoginTestSupport.forgetStarted(host);
        LoginFlow flow = LoginSession.getHandler();
        // A failed registration has no page to show its message on.
        Intent failed = new Intent().putExtra("extra_result_action", String.valueOf(LoginResultType.LOGIN_RESULT_TYPE_FAIL.getResultType()))
                .putExtra("extra_loading_mode", 1).putExtra("extra_error_message", "账号已存在");
        // true here means the flow took this request code and fail action even with no page to
        // show the message on.
        assertTrue(flow.handleActivityResult(20741, Activity.RESULT_OK, failed));

        // A login: the user is kept, and the invisible host page takes the steps to the game.
        flow.dispatchLoginResult(String.valueOf(LoginResultType.LOGIN_RESULT_TYPE_SUC.getResultType()), signedIn("late01"));
        assertEquals("late01", UserSession.getCachedUser().getLoginName());
        // Checks the host started the invisible proxy page, which runs the remaining steps and
        // tells the game.
        LoginTestSupport.startedBy(host, PostLoginProxyActivity.class);
        assertEquals("late01", game.success.getLoginName());
    }
}
