/*
 * Drives the phone-code, password, saved-account and side-action logins end to end under
 * Robolectric, from opening the login home to the result the game receives. A test opens the home
 * in one of two ways. One is PlatManager.Login from a launched game, where the results are read
 * from what Unity was sent. The other is AuthFacade.startLogin with a recording GameLogin, where
 * the results are read from that object's fields. Helpers type into views looked up by resource
 * name, wait for the server's answers and run the loading card, all against the one PlatformServer
 * built in setUp. That server also reports the codes it sent, so no test needs to know a code in
 * advance.
 */
package com.calvira.sdk.function.login;

import static com.calvira.sdk.LoginTestSupport.unity;
import static com.calvira.sdk.LoginTestSupport.unityMsg;
import static com.calvira.sdk.LoginTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvira.sdk.ApiCalls;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.ApiConfig;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.LoginTestSupport;
import com.calvira.sdk.OtherLoginType;
import com.calvira.sdk.TestPlatform;
import com.calvira.sdk.activity.CustomServiceActivity;
import com.calvira.sdk.callback.SwitchAccountCallBack;
import com.calvira.sdk.ShadowPlatformConfigLoader;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.UserSessionManager;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.feedback.UserHelpPowerActivity;
import com.calvira.sdk.function.login.page.AccountPopup;
import com.calvira.sdk.function.login.page.BaseLoginActivity;
import com.calvira.sdk.function.login.page.NormalUserLoginActivity;
import com.calvira.sdk.function.login.page.PostLoginProxyActivity;
import com.calvira.sdk.function.certification.XJCertificationActivity;
import com.calvira.sdk.function.login.page.TestNormalUserLoginActivity;
import com.calvira.sdk.http.request.login.UserInfoRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.util.XJGame;
import com.calvira.sdk.widget.TimeTextView;
import com.calvira.stub.server.PlatformServer;
import com.selsalio.game.MainActivity;
import com.selsalio.game.PlatManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The login jobs of issue 6, each from its start (the game calling PlatManager.Login) against the
 * platform stand-in, ending in what Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlatformConfigLoader.class, instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")
public class LoginJobsTest {

    /**
     * The full number the phone-code tests log in with; the number checks later refuse its first
     * seven digits alone.
     */
    private static final String PHONE = "13800138000";

    /**
     * Built in setUp; every helper reads the codes, areas and accounts it issued from here.
     */
    private PlatformServer server;
    /**
     * Set only by tests that start from the game; later calls such as Logout then Login look for
     * the home among the activities it started.
     */
    private MainActivity main;
    /**
     * Set by openHome; tests that open the home from the game leave it unset and read Unity's
     * messages instead.
     */
    private LoginTestSupport.GameLogin game;

    @Before
    public void setUp() throws Exception {
        // Only the server is made here; tests needing a config they can change call
        // LoginTestSupport.start() first, or openHome does it.
        server = LoginTestSupport.server();
    }

    /** The game starts and calls PlatManager.Login: the login home opens over it. */
    private LoginHomeActivity openHomeFromGame() throws Exception {
        // The game is launched against this server, so the SDK inside it talks to the same
        // accounts and codes the test inspects.
        main = LoginTestSupport.launchGame(server);
        PlatManager.Login();
        LoginHomeActivity home = LoginTestSupport.startedBy(main, LoginHomeActivity.class);
        // Letting posted work run before returning means the home's auto-login check has already
        // decided whether the page shows, which the alpha assertions rely on.
        LoginTestSupport.idle();
        return home;
    }

    /**
     * The login's own start (AuthFacade.startLogin, as XJGame.login reaches it) with a recording
     * callback; the config is LoginTestSupport.start()'s, which the test may change first.
     */
    private LoginHomeActivity openHome() throws Exception {
        // A config already loaded, and possibly changed by the test after start(), is kept;
        // start() runs only when none exists.
        if (SdkConfig.config == null) {
            LoginTestSupport.start();
        }
        Activity host = LoginTestSupport.host();
        game = new LoginTestSupport.GameLogin();
        // The recording callback takes the place of the game's, so successes, failures and cancels
        // are counted on game rather than sent to Unity.
        AuthFacade.startLogin(host, game);
        LoginHomeActivity home = LoginTestSupport.startedBy(host, LoginHomeActivity.class);
        LoginTestSupport.idle();
        // The player's first tap comes a moment after the page shows.
        LoginTestSupport.idleFor(1100);
        return home;
    }

    /** Types the phone, asks for a code and returns the code the server "sent". */
    private String requestCode(LoginHomeActivity home, String phone) throws InterruptedException {
        ((EditText) view(home, "et_account")).setText(phone);
        // Tapping the code link sends the request; the field must hold the number first, as the
        // page reads it on the tap.
        view(home, "tv_get_code").performClick();
        // The countdown starts once the server has answered.
        LoginTestSupport.await(() -> ((TimeTextView) view(home, "tv_get_code")).isCounting());
        // The code is read back from the server for this number, so the test submits exactly what
        // the player would have received.
        return server.lastCode(phone);
    }

    private void submitCode(LoginHomeActivity home, String code) {
        ((EditText) view(home, "et_code")).setText(code);
        ((CheckBox) view(home, "cb_select_agreement")).setChecked(true);
        // The agreement box is ticked on every submit, so a failed login here comes from the code
        // and not from the agreement check.
        view(home, "btn_next").performClick();
    }

    @Test
    public void phoneCodeLoginEndsInTheGamesCallback() throws Exception {
        LoginHomeActivity home = openHomeFromGame();
        // No saved account: auto login has nothing to sign in with, so the page shows.
        assertEquals(1.0f, home.getWindow().getAttributes().alpha, 0f);

        submitCode(home, requestCode(home, PHONE));
        // The loading card is run until the login answer arrives; only after that are the Unity
        // messages and page state final.
        LoginTestSupport.runLoading(home);

        JSONObject login = unityMsg("onLoginSuccess");
        assertEquals(PHONE, login.getString("loginName"));
        assertFalse(login.getString("token").isEmpty());
        assertFalse(login.getString("userNo").isEmpty());
        assertNull(unity("onLoginFail"));
        // A successful login leaves no login session behind, unlike the failed one in the next
        // test, which keeps it.
        assertFalse(LoginSession.hasSession());
        assertTrue(home.isFinishing());
        // The number the player typed is kept on the stored user, which is what the home later
        // fills in again after a logout.
        assertEquals(PHONE, UserSessionManager.getInstance().getUserInfo().getInputMobileNo());
    }

    @Test
    public void aWrongCodeFailsTheLoginAndTheHomeStaysForAnotherTry() throws Exception {
        LoginHomeActivity home = openHomeFromGame();
        String code = requestCode(home, PHONE);
        // A code certain to differ from the real one: if the server happened to send 000000,
        // 111111 is sent instead.
        submitCode(home, code.equals("000000") ? "111111" : "000000");
        LoginTestSupport.runLoading(home);

        assertNotNull(unity("onLoginFail"));
        assertNull(unity("onLoginSuccess"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // The session is kept after the failure, which is what lets the retry below reuse the code
        // already sent.
        assertTrue(LoginSession.hasSession());

        // The same session logs in with the right code.
        submitCode(home, code);
        LoginTestSupport.runLoading(home);
        assertEquals(PHONE, unityMsg("onLoginSuccess").getString("loginName"));
    }

    @Test
    public void cancellingTheLoadingCardTellsTheGame() throws Exception {
        LoginHomeActivity home = openHomeFromGame();
        submitCode(home, requestCode(home, PHONE));
        // The true flag cancels the loading card instead of letting it finish; the home stays open
        // for another try.
        LoginTestSupport.runLoading(home, true);

        assertNotNull(unity("onLoginCancel"));
        assertNull(unity("onLoginSuccess"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void aForcedSdkUpdateStopsTheLogin() throws Exception {
        // Status 100 here forces the update, and the URL gives the update dialog somewhere to
        // point.
        server.putConfig("sdkVersionStatus", "100");
        server.putConfig("sdkVersionUrl", "http://127.0.0.1/update.apk");
        main = LoginTestSupport.launchGame(server);
        PlatManager.Login();
        LoginTestSupport.idle();

        // No login page is started at all; the update dialog is shown instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(main.getFragmentManager().findFragmentByTag("UpdateDialog"));
        // The assertion message lists every message Unity received, so a failure shows which
        // result slipped through.
        assertTrue(UnityPlayer.getSentMessages().toString(), unity("onLoginSuccess") == null
                && unity("onLoginFail") == null && unity("onLoginCancel") == null);
    }

    @Test
    public void theSavedAccountLogsInByItselfWhenTheHomeOpens() throws Exception {
        // The account must exist on the server, or the saved user's automatic sign-in would fail
        // and the page would show.
        server.addAccount("player01", "secret01");
        UserInfo saved = new UserInfo();
        saved.setLoginName("player01");
        saved.setLoginPwd("secret01");
        // Typed as a normal password account, so the home's auto-login signs in with the saved
        // name and password.
        saved.setTypeId(LoginType.NORMAL.getLoginType() + "");
        UserSessionManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), saved);

        LoginHomeActivity home = openHome();
        // The home stays see-through while the saved account signs in.
        assertEquals(0f, home.getWindow().getAttributes().alpha, 0f);
        // Running the loading card completes the automatic sign-in that began when the home
        // opened.
        LoginTestSupport.runLoading(home);

        assertEquals("player01", game.success.getLoginName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void phonePageChecksTheNumberCountsDownAndPicksTheAreaCode() throws Exception {
        LoginHomeActivity home = openHome();
        TextView area = (TextView) view(home, "tv_area_code");

        // An empty number, then a short mainland one, are refused before any request.
        view(home, "btn_next").performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) view(home, "et_account")).setText("1380013");
        ((EditText) view(home, "et_code")).setText("123456");
        LoginTestSupport.idleFor(600);
        // Filling the code field does not get a short number past the check on the next button.
        view(home, "btn_next").performClick();
        assertEquals("请输入完整的手机号", ShadowToast.getTextOfLatestToast());
        view(home, "tv_get_code").performClick();
        // The code link checks the same short number on its own and answers with a different
        // toast.
        assertEquals("输入正确的手机号", ShadowToast.getTextOfLatestToast());

        // A second request inside the countdown sends nothing: the first code stays valid.
        LoginTestSupport.idleFor(600);
        String code = requestCode(home, "13900139000");
        // A second tap 1.5 s into the countdown; the real-time sleep and idle give any request it
        // sent time to reach the server.
        LoginTestSupport.idleFor(1500);
        view(home, "tv_get_code").performClick();
        Thread.sleep(300);
        LoginTestSupport.idle();
        // The server still holds the first code, so the tap during the countdown sent nothing.
        assertEquals(code, server.lastCode("13900139000"));
        // Sixty seconds of idle time runs the countdown out.
        LoginTestSupport.idleFor(60_000);
        assertFalse(((TimeTextView) view(home, "tv_get_code")).isCounting());

        // The area list comes from the server; picking a row sets the label.
        area.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(
                home.getResources().getIdentifier("area_list", "id", home.getPackageName()));
        // The list starts with at most one row and fills once the server's area list arrives, so
        // the wait is for more than one row.
        LoginTestSupport.await(() -> list.getAdapter().getCount() > 1);
        // Row 1 comes from the server's list; its area is the one the label then shows.
        list.performItemClick(null, 1, 1);
        assertEquals("+852", area.getText().toString());
        assertFalse(popup.isShowing());
    }

    /** A token the server issued for the account, as a login on another day left it saved. */
    private String tokenFor(String loginId, String password) throws Exception {
        // Logs in by password straight through HttpClient, outside any page, to get a token the
        // server will accept later.
        UserInfoRequest request = new UserInfoRequest();
        request.setLoginId(loginId);
        request.setLoginPwd(password);
        request.setTypeId(LoginType.NORMAL.getLoginType() + "");
        AtomicReference<UserInfo> user = new AtomicReference<>();
        HttpClient.getInstance().execute(ApiCalls.loginWithPassword(request), new HttpClient.ResponseCallback<DataResponse<UserInfo>>() {
            @Override
            public void onSuccess(DataResponse<UserInfo> data) {
                user.set(data.data);
            }

            @Override
            public void onFailure(XJNetworkException e) {
                // A failed login throws here so the test stops instead of waiting on an empty
                // reference.
                throw new AssertionError(e.getMessage());
            }
        });
        // TestPlatform.await waits for the callback to fill the reference before the token is
        // read.
        return TestPlatform.await(user).getToken();
    }

    /**
     * Builds a stored phone-code account. The token decides whether its automatic sign-in
     * succeeds: one from tokenFor works, a made-up one such as "old-token" does not. The user
     * number is derived from the phone, so "13700137000" gives "u13700137000".
     */
    private static UserInfo savedCodeAccount(String phone, String token) {
        UserInfo user = new UserInfo();
        user.setLoginName(phone);
        user.setInputMobileNo(phone);
        user.setToken(token);
        user.setUserNo("u" + phone);
        user.setTypeId(LoginType.VALID_CODE.getLoginType() + "");
        return user;
    }

    private View otherLogin(LoginHomeActivity home, OtherLoginType type) {
        // The other-login buttons carry their OtherLoginType as tag, so one is found by tag inside
        // other_login_view.
        return view(home, "other_login_view").findViewWithTag(type);
    }

    @Test
    public void accountPageLogsInAndTheTestAccountPageIsGated() throws Exception {
        server.addAccount("tester01", "secret01");
        server.addAccount("player02", "secret02");
        LoginTestSupport.start();
        // Status 100 makes the test-account entry visible; it is changed before openHome so the
        // home reads it when built.
        SdkConfig.config.accountInvestigationStatus = 100;
        LoginHomeActivity home = openHome();
        assertEquals(View.VISIBLE, otherLogin(home, OtherLoginType.TYPE_OTHER_LOGIN_TEST_ACCOUNT).getVisibility());
        otherLogin(home, OtherLoginType.TYPE_OTHER_LOGIN_TEST_ACCOUNT).performClick();
        TestNormalUserLoginActivity testPage = LoginTestSupport.startedBy(home, TestNormalUserLoginActivity.class);
        ((EditText) view(testPage, "et_account")).setText("tester01");
        ((EditText) view(testPage, "et_password")).setText("secret01");
        ((CheckBox) view(testPage, "cb_select_agreement")).setChecked(true);
        view(testPage, "btn_login").performClick();
        LoginTestSupport.runLoading(testPage);
        assertEquals("tester01", game.success.getLoginName());

        // The player logged out; the platform has test accounts off and account login on.
        AuthFacade.resetLastLogin();
        // 101 hides the test-account entry, and noPhoneLoginStatus "100" shows the account-login
        // entry used next.
        SdkConfig.config.accountInvestigationStatus = 101;
        SdkConfig.config.noPhoneLoginStatus = "100";
        home = openHome();
        assertEquals(View.GONE, otherLogin(home, OtherLoginType.TYPE_OTHER_LOGIN_TEST_ACCOUNT).getVisibility());
        otherLogin(home, OtherLoginType.TYPE_OTHER_LOGIN_ACCOUNT).performClick();
        NormalUserLoginActivity page = LoginTestSupport.startedBy(home, NormalUserLoginActivity.class);
        // The newest saved account with a password is filled in.
        assertEquals("tester01", ((EditText) view(page, "et_account")).getText().toString());
        ((EditText) view(page, "et_account")).setText("player02");
        ((EditText) view(page, "et_password")).setText("secret02");
        ((CheckBox) view(page, "cb_select_agreement")).setChecked(true);
        view(page, "btn_login").performClick();
        LoginTestSupport.runLoading(page);

        assertEquals("player02", game.success.getLoginName());
        // A successful account login closes both the account page and the home under it.
        assertTrue(page.isFinishing() && home.isFinishing());
    }

    @Test
    public void loadingFailuresAreShownAndTheButtonComesBack() throws Exception {
        server.addAccount("player03", "secret03");
        LoginHomeActivity home = openHome();
        // The account page is opened straight from the home with no preset account, skipping the
        // other-login button.
        home.startActivity(NormalUserLoginActivity.createIntent(home, null));
        NormalUserLoginActivity page = LoginTestSupport.startedBy(home, NormalUserLoginActivity.class);
        View button = view(page, "btn_login");
        ((EditText) view(page, "et_account")).setText("player03");
        ((EditText) view(page, "et_password")).setText("wrong-password");
        ((CheckBox) view(page, "cb_select_agreement")).setChecked(true);
        button.performClick();
        LoginTestSupport.runLoading(page);

        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // After a wrong password the login button is enabled again, so the player can retry
        // without reopening the page.
        assertTrue(button.isEnabled());
        assertEquals(1, game.fails);

        // No answer from the server at all.
        String url = ApiConfig.apiUrl;
        // The API is pointed at a local address where nothing is expected to answer, giving a
        // network failure instead of a server refusal.
        ApiConfig.apiUrl = "http://127.0.0.1:9/";
        ((EditText) view(page, "et_password")).setText("secret03");
        // Time is moved on a second before the second tap, so it is not taken as part of the
        // first.
        LoginTestSupport.idleFor(1000);
        button.performClick();
        LoginTestSupport.runLoading(page);
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
        assertEquals(2, game.fails);
        assertNull(game.success);
        // Restores the address so later tests reach the server again.
        ApiConfig.apiUrl = url;
    }

    @Test
    public void savedAccountsCanBePickedOrDeletedFromTheDropdown() throws Exception {
        server.addAccount("13700137000", "secret04");
        LoginTestSupport.start();
        UserSessionManager accounts = UserSessionManager.getInstance();
        // The first account gets a real token and the second a made-up one; the second is saved
        // last.
        accounts.saveUser(RuntimeEnvironment.getApplication(), savedCodeAccount("13700137000", tokenFor("13700137000", "secret04")));
        accounts.saveUser(RuntimeEnvironment.getApplication(), savedCodeAccount("13700137001", "old-token"));
        // After a logout the home shows instead of signing in by itself.
        AuthFacade.resetLastLogin();
        LoginHomeActivity home = openHome();
        EditText phone = (EditText) view(home, "et_account");
        // The most recently saved account is the one shown when the home opens.
        assertEquals("13700137001", phone.getText().toString());

        view(home, "iv_select").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(
                home.getResources().getIdentifier("list", "id", home.getPackageName()));
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the newest account, the one in the phone field; its delete icon is tapped.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(home.getResources().getIdentifier("delImage", "id", home.getPackageName())).performClick();
        // Deleted from storage and from the list, and the typed number that was that account goes.
        assertEquals(1, accounts.getUsers(null).size());
        assertEquals(1, list.getAdapter().getCount());
        // The field held the deleted account's number, so it is emptied as well.
        assertEquals("", phone.getText().toString());

        // The one remaining row holds the account with the real token, so picking it fills the
        // field and signs in.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("13700137000", phone.getText().toString());
        LoginTestSupport.runLoading(home);
        assertEquals("13700137000", game.success.getLoginName());
    }

    @Test
    public void theDropdownShowsTheListOfTheLatestShow() throws Exception {
        LoginTestSupport.start();
        UserSessionManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), savedCodeAccount("13700137002", "t"));
        AuthFacade.resetLastLogin();
        LoginHomeActivity home = openHome();
        view(home, "iv_select").performClick();
        // The page helper is private on BaseLoginActivity and is reached by reflection; the home's
        // helper is the AccountPopup.
        Method helper = BaseLoginActivity.class.getDeclaredMethod("getLoginPageHelper");
        helper.setAccessible(true);
        AccountPopup popup = (AccountPopup) helper.invoke(home);

        // The list is built again; the dropdown then shows that new list, not the first one.
        popup.show(AccountPopup.PopupOptions.forValidCode(view(home, "ll_account")));
        popup.showDropDown();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // The window's list must be the very ListView the popup holds now, not the one built for
        // the first dropdown.
        assertSame(popup.getListView(), window.getContentView().findViewById(
                home.getResources().getIdentifier("list", "id", home.getPackageName())));
    }

    @Test
    public void theCodeIsSentUnderTheAreaCodeOfTheAccountShown() throws Exception {
        LoginTestSupport.start();
        UserSessionManager accounts = UserSessionManager.getInstance();
        accounts.saveUser(RuntimeEnvironment.getApplication(), savedCodeAccount("13700137003", "old-token"));
        UserInfo hongKong = savedCodeAccount("13700137004", "old-token");
        hongKong.setAreaCode("852");
        // The account with area 852 is saved last, so it is the one shown, with +852 on the label.
        accounts.saveUser(RuntimeEnvironment.getApplication(), hongKong);
        AuthFacade.resetLastLogin();
        LoginHomeActivity home = openHome();
        TextView area = (TextView) view(home, "tv_area_code");
        assertEquals("+852", area.getText().toString());
        requestCode(home, "13700137004");
        // The server records the area each code was sent under; it must match the account shown.
        assertEquals("852", server.lastCodeArea("13700137004"));

        // The other account, picked from the list: its sign-in fails, then a code is asked for.
        LoginTestSupport.idleFor(60_000);
        view(home, "iv_select").performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(home.getResources().getIdentifier("list", "id", home.getPackageName()));
        // Row 1 is the older account with area 86; its made-up token makes the sign-in fail.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        LoginTestSupport.runLoading(home);
        assertEquals("+86", area.getText().toString());
        requestCode(home, "13700137003");
        assertEquals("86", server.lastCodeArea("13700137003"));
    }

    @Test
    public void homeSideActionsOpenTheirPagesAndSixTapsSwitchOnDebugLogs() throws Exception {
        LoginTestSupport.start();
        // Debug logs start off, so only the taps below can turn them on.
        SdkConfig.debugLogEnabled = false;
        // "100" makes the custom-service entry appear among the other-login buttons.
        SdkConfig.config.customServiceStatus = "100";
        LoginHomeActivity home = openHome();

        view(home, "tv_user_agreement").performClick();
        LoginTestSupport.idle();
        assertNotNull(home.getFragmentManager().findFragmentByTag("UserAgreementDialog"));
        // Within 2 s a second agreement link does nothing.
        view(home, "tv_privacy_policy").performClick();
        LoginTestSupport.idle();
        assertNull(home.getFragmentManager().findFragmentByTag("PrivacyPolicyDialog2"));
        // Real time is slept here, past the 2 s window, before the same link is tried again.
        Thread.sleep(2100);
        view(home, "tv_privacy_policy").performClick();
        LoginTestSupport.idle();
        assertNotNull(home.getFragmentManager().findFragmentByTag("PrivacyPolicyDialog2"));

        view(home, "iv_customer").performClick();
        // The customer icon opens the help page; it and the custom-service entry each start one
        // activity, read in order.
        assertEquals(UserHelpPowerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        otherLogin(home, OtherLoginType.TYPE_OTHER_LOGIN__CUSTOM).performClick();
        assertEquals(CustomServiceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        assertEquals(XJGame.getSDKVersion(), ((TextView) view(home, "tv_version")).getText().toString());

        View root = view(home, "ll_xj_root");
        // Five taps 300 ms apart are not enough; the assertions show debug logs turn on only at
        // the sixth.
        for (int i = 0; i < 5; i++) {
            root.performClick();
            LoginTestSupport.idleFor(300);
        }
        assertFalse(SdkConfig.debugLogEnabled);
        root.performClick();
        assertTrue(SdkConfig.debugLogEnabled);
    }

    @Test
    public void logoutTellsTheGameAndTheNextLoginAsksAgain() throws Exception {
        LoginHomeActivity home = openHomeFromGame();
        submitCode(home, requestCode(home, PHONE));
        LoginTestSupport.runLoading(home);
        // Logout below needs a signed-in player, which this phone-code login provides.
        assertTrue(XJGame.isLogin());

        PlatManager.Logout();
        assertNotNull(unity("onLogoutSuccess"));
        assertFalse(XJGame.isLogin());

        // The saved account is not signed in by itself after a logout: the home shows.
        PlatManager.Login();
        home = LoginTestSupport.startedBy(main, LoginHomeActivity.class);
        LoginTestSupport.idle();
        assertEquals(1.0f, home.getWindow().getAttributes().alpha, 0f);
        // Nothing is started for a result, so no automatic sign-in step began.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        // The phone number from the earlier login is filled in for the player.
        assertEquals(PHONE, ((EditText) view(home, "et_account")).getText().toString());
    }

    @Test
    public void switchAccountReachesTheGameThroughTheCallbackItRegistered() throws Exception {
        main = LoginTestSupport.launchGame(server);
        // Launching the game registers its switch-account callback with LoginManager; the test
        // calls it directly, as if a switch had just happened.
        SwitchAccountCallBack registered = LoginManager.getInstance().getSwitchAccountCallBack();
        assertNotNull(registered);
        UserInfo other = new UserInfo();
        other.setUserNo("2002");
        other.setLoginName("player09");
        other.setToken("t-2002");
        registered.onSwitchAccountSuccess(other);
        // The user's login name and token reach Unity in the switch message.
        JSONObject msg = unityMsg("onSwitchSuccess");
        assertEquals("player09", msg.getString("loginName"));
        assertEquals("t-2002", msg.getString("token"));
        registered.onSwitchAccountCancel();
        assertNotNull(unity("onSwitchCancel"));
    }

    @Test
    public void backFromTheBackgroundTheLoginUiComesBack() throws Exception {
        // Certification status 100 adds the real-name step after the login.
        server.putConfig("userCertificationStatus", 100);
        main = LoginTestSupport.launchGame(server);
        PlatManager.Login();
        // The home's intent is taken and the activity is built by hand, so the test controls when
        // it pauses, stops and is destroyed.
        Intent homeIntent = shadowOf(main).getNextStartedActivity();
        // Forgetting started activities means the next getNextStartedActivity sees only what
        // onResume starts.
        LoginTestSupport.forgetStarted(main);
        ActivityController<LoginHomeActivity> first = Robolectric.buildActivity(LoginHomeActivity.class, homeIntent).setup();
        // The player leaves the game and the login page is closed meanwhile.
        first.get().finish();
        first.pause().stop().destroy();

        // Back in the game: the login home comes back, at once on its manual page.
        PlatManager.onResume();
        Intent again = shadowOf(main).getNextStartedActivity();
        // The restart intent carries fromType 1; the default of 0 is what an absent extra would
        // give.
        assertEquals(1, again.getIntExtra("fromType", 0));
        LoginTestSupport.forgetStarted(main);
        ActivityController<LoginHomeActivity> second = Robolectric.buildActivity(LoginHomeActivity.class, again).setup();
        LoginHomeActivity home = second.get();
        assertEquals(1.0f, home.getWindow().getAttributes().alpha, 0f);

        // The login goes through; its real-name step opens, then the page goes away too.
        LoginTestSupport.idleFor(1100);
        submitCode(home, requestCode(home, "13600136000"));
        LoginTestSupport.runLoading(home);
        ShadowActivity.IntentForResult step = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(XJCertificationActivity.class.getName(), step.intent.getComponent().getClassName());
        // No success reaches Unity while the real-name step is still open.
        assertNull(unity("onLoginSuccess"));
        LoginTestSupport.forgetStarted(home);
        home.finish();
        second.pause().stop().destroy();

        // Back again: an invisible host takes the login's place and resumes its steps.
        PlatManager.onResume();
        PostLoginProxyActivity proxy = LoginTestSupport.startedBy(main, PostLoginProxyActivity.class);
        // The proxy starts the same real-name page for a result.
        step = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(XJCertificationActivity.class.getName(), step.intent.getComponent().getClassName());
        // The real-name page reports its success.
        shadowOf(proxy).receiveResult(step.intent, Activity.RESULT_OK, new Intent());
        LoginTestSupport.idle();
        assertEquals("13600136000", unityMsg("onLoginSuccess").getString("loginName"));
        assertTrue(proxy.isFinishing());
    }
}
