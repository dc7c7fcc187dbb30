/*
 * Robolectric tests that drive the SDK's registration, password reset, password change,
 * code-checked login and visitor login pages against the platform stub server. Each test gets a
 * fresh server and callback recorder in setUp, opens a page, fills fields looked up by resource-id
 * name, and taps buttons with waits between taps so a click guard does not swallow them. Results
 * are checked three ways: the latest toast, what the GameLogin recorder received, and what the
 * stub server now holds, including whether it accepts a password through a login sent outside the
 * UI. Replies only arrive while the main looper is idled, so every step that waits on the server
 * runs through LoginTestSupport's await or idle helpers.
 */
package com.calvira.sdk;

import static com.calvira.sdk.LoginTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.login.AuthFacade;
import com.calvira.sdk.function.login.LoginHomeActivity;
import com.calvira.sdk.function.login.page.LoginLoadingActivity;
import com.calvira.sdk.function.login.page.NormalUserLoginActivity;
import com.calvira.sdk.function.login.page.XJUpdatePasswordActivity;
import com.calvira.sdk.http.request.login.RegisterRequest;
import com.calvira.sdk.http.request.login.UserInfoRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.widget.TimeTextView;
import com.calvira.stub.server.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The registration and password jobs of issue 7, each from its start against the platform
 * stand-in: phone/e-mail and quick registration, password reset and change, the remote-login
 * code check and visitor login.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    /**
     * A fresh stub server per test; tests add accounts and activation codes to it, read the codes
     * it sent, and check the accounts and share records it stored.
     */
    private PlatformServer server;
    /**
     * Records what the login flow hands back to the game: success holds the logged-in user and
     * fails counts refusals; the visitor test swaps in a new one.
     */
    private LoginTestSupport.GameLogin game;

    @Before
    public void setUp() throws Exception {
        server = LoginTestSupport.start();
        game = new LoginTestSupport.GameLogin();
        // shareCode is static, so it is cleared before each test; without this the code set in the
        // phone registration test would carry over into the others.
        XJShareManager.shareCode = null;
    }

    /**
     * Starts a login the way the game does, then takes the LoginHomeActivity the host started;
     * tests then click on that page directly.
     */
    private LoginHomeActivity openHome() {
        Activity host = LoginTestSupport.host();
        AuthFacade.startLogin(host, game);
        LoginHomeActivity home = LoginTestSupport.startedBy(host, LoginHomeActivity.class);
        LoginTestSupport.idle();
        // The player's first tap comes a moment after the page shows.
        LoginTestSupport.idleFor(1100);
        return home;
    }

    /** A dialog shown on the page, once its fade-in is over and its buttons answer. */
    private static DialogFragment dialog(Activity page, String tag) {
        // Waits 400 ms first so the fade-in is over, then fails the test if no fragment carries
        // that tag.
        LoginTestSupport.idleFor(400);
        DialogFragment dialog = (DialogFragment) page.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is not shown", dialog);
        return dialog;
    }

    /**
     * Resolves the id from its name in the activity's package; a name the layout does not define
     * gives id 0 rather than an error here.
     */
    private static View dv(DialogFragment dialog, String name) {
        return dialog.getView().findViewById(dialog.getResources().getIdentifier(name, "id", dialog.getActivity().getPackageName()));
    }

    private static void type(DialogFragment dialog, String name, String text) {
        ((EditText) dv(dialog, name)).setText(text);
    }

    /** Taps the dialog's button; repeated taps come more than the click guard's interval apart. */
    private static void tap(DialogFragment dialog, String name) {
        // Every tap waits 600 ms before clicking, so a test can tap the same button repeatedly
        // without the guard ignoring it.
        LoginTestSupport.idleFor(600);
        dv(dialog, name).performClick();
        LoginTestSupport.idle();
    }

    /**
     * Taps the get-code button, waits until its countdown starts, then reads from the stub server
     * the last code it issued for that phone number or e-mail.
     */
    private String requestCode(DialogFragment dialog, String target) throws InterruptedException {
        tap(dialog, "tv_get_code");
        LoginTestSupport.await(() -> ((TimeTextView) dv(dialog, "tv_get_code")).isCounting());
        return server.lastCode(target);
    }

    /** Whether the server takes the password for the account (a login from elsewhere). */
    private boolean serverAccepts(String loginId, String password) throws Exception {
        // Builds the same request a password login sends, bypassing the pages, so the check
        // reflects only what the server stores.
        UserInfoRequest request = new UserInfoRequest();
        request.setLoginId(loginId);
        request.setLoginPwd(password);
        request.setTypeId(LoginType.NORMAL.getLoginType() + "");
        AtomicReference<Object> result = new AtomicReference<>();
        HttpClient.getInstance().execute(ApiCalls.loginWithPassword(request), new HttpClient.ResponseCallback<DataResponse<UserInfo>>() {
            @Override
            public void onSuccess(DataResponse<UserInfo> data) {
                result.set(data.data);
            }

            @Override
            public void onFailure(XJNetworkException e) {
                result.set(e);
            }
        });
        // True only when the reply carried a UserInfo; a refused login stores the
        // XJNetworkException instead, which gives false.
        return TestPlatform.await(result) instanceof UserInfo;
    }

    @Test
    public void phoneRegistrationChecksTheFormAndLogsTheNewAccountIn() throws Exception {
        // The tests set a config flag to the string "100" to switch a feature on; here it turns on
        // phone registration.
        SdkConfig.config.phoneLoginStatus = "100";
        XJShareManager.shareCode = "SHARE-7";
        LoginHomeActivity home = openHome();
        ((EditText) view(home, "et_account")).setText("13500135000");
        view(home, "ll_xj_phone_register_login").performClick();
        DialogFragment register = dialog(home, "RegisterFragment");
        assertEquals("13500135000", ((TextView) dv(register, "tv_phone")).getText().toString());
        // The number typed on the home page is carried into the dialog, as the assertion above
        // checks, and the code is requested for it.
        String code = requestCode(register, "13500135000");

        type(register, "et_code", code);
        type(register, "et_password", "secret55");
        type(register, "et_re_password", "secret55");
        tap(register, "btn_register");
        // Every field is valid but the agreement box is unchecked, so this is the refusal
        // expected; it is shown without a server call, so it can be asserted right after the tap.
        assertEquals("请勾选《用户协议和隐私协议》即可进入游戏", ShadowToast.getTextOfLatestToast());

        ((CheckBox) dv(register, "cb_select_agreement")).setChecked(true);
        // From here each attempt breaks exactly one rule: first the repeated password differs,
        // then the password is too short (3 characters), then the code is wrong.
        type(register, "et_re_password", "secret56");
        tap(register, "btn_register");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

        type(register, "et_password", "s55");
        type(register, "et_re_password", "s55");
        tap(register, "btn_register");
        assertEquals("密码须为6-20位字符，不能包含空格", ShadowToast.getTextOfLatestToast());

        type(register, "et_password", "secret55");
        type(register, "et_re_password", "secret55");
        // Picks a code guaranteed to differ from the real one: if the real one is 000000 it sends
        // 111111, otherwise 000000.
        type(register, "et_code", code.equals("000000") ? "111111" : "000000");
        tap(register, "btn_register");
        // The wrong code is only detected by the server, so the test waits for that toast instead
        // of asserting at once.
        LoginTestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(server.hasAccount("13500135000"));

        type(register, "et_code", code);
        tap(register, "btn_register");
        // A successful registration starts the loading page for a result; runLoading then drives
        // it through to the game callback.
        LoginTestSupport.await(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        LoginTestSupport.runLoading(home);

        assertEquals("13500135000", game.success.getLoginName());
        // 100 marks the account as newly registered; the visitor test expects 101 when an existing
        // account logs in again.
        assertEquals(100, game.success.getIsRegister());
        assertTrue(serverAccepts("13500135000", "secret55"));
        // The share code the game came with is credited to the new account.
        LoginTestSupport.await(() -> !server.shareRecords().isEmpty());
        assertEquals("SHARE-7", server.shareRecords().get(0).get("shareCode").getAsString());
        assertEquals("13500135000", server.shareRecords().get(0).get("loginName").getAsString());
    }

    /**
     * The other-login buttons sit inside a container and are found by their OtherLoginType tag,
     * not by id.
     */
    private View otherLogin(LoginHomeActivity home, String viewName, OtherLoginType type) {
        return view(home, viewName).findViewWithTag(type);
    }

    @Test
    public void quickRegistrationPassesTheActivationCodeGateFirst() throws Exception {
        SdkConfig.config.gameActivationCodeStatus = "100";
        server.requireActivationCode(true);
        server.addActivationCode("ACT-0001");
        LoginHomeActivity home = openHome();
        // In activation-code mode the phone form gives way to account login and registration.
        assertEquals(View.GONE, view(home, "other_login_view").getVisibility());
        otherLogin(home, "other_login_view_game_activation_code", OtherLoginType.TYPE_OTHER_LOGIN_OVERSEA).performClick();
        DialogFragment register = dialog(home, "RegisterFragment2");
        String name = ((EditText) dv(register, "et_account")).getText().toString();
        // The generated name has three uppercase letters or digits and then seven digits, for
        // example "AB12345678".
        assertTrue(name, name.matches("[A-Z0-9]{3}\\d{7}"));

        type(register, "et_password", "secret66");
        ((CheckBox) dv(register, "cb_select_agreement")).setChecked(true);
        tap(register, "btn_register");
        DialogFragment activation = dialog(home, "ActivationCodeDialog");
        type(activation, "et_code", "ACT-9999");
        tap(activation, "btn_confirm");
        LoginTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("激活码无效或已被使用", ShadowToast.getTextOfLatestToast());
        // An invalid code must not start the loading page, so no account is logged in yet.
        assertNull(shadowOf(home).peekNextStartedActivityForResult());

        type(activation, "et_code", "ACT-0001");
        tap(activation, "btn_confirm");
        LoginTestSupport.await(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        LoginTestSupport.runLoading(home);
        assertEquals(name, game.success.getLoginName());
        // The new account passed the gate: it may log in later.
        assertTrue(serverAccepts(name, "secret66"));
    }

    @Test
    public void aLoginWhoseActivationLapsedAsksForACodeThenRetries() throws Exception {
        SdkConfig.config.gameActivationCodeStatus = "100";
        server.addAccount("player09", "secret09");
        server.requireActivationCode(true);
        server.addActivationCode("ACT-0009");
        LoginHomeActivity home = openHome();
        // The account login page is started from the home page directly rather than through a
        // button on it.
        home.startActivity(NormalUserLoginActivity.createIntent(home, null));
        NormalUserLoginActivity page = LoginTestSupport.startedBy(home, NormalUserLoginActivity.class);
        ((EditText) view(page, "et_account")).setText("player09");
        ((EditText) view(page, "et_password")).setText("secret09");
        ((CheckBox) view(page, "cb_select_agreement")).setChecked(true);
        view(page, "btn_login").performClick();
        LoginTestSupport.runLoading(page);
        // The password is correct, but the server refuses the login because activation is
        // required.
        assertNull(game.success);

        // The refused login opens the activation dialog for that account; an accepted code retries.
        LoginTestSupport.forgetStarted(page);
        DialogFragment activation = dialog(page, "ActivationCodeDialog");
        type(activation, "et_code", "ACT-0009");
        tap(activation, "btn_confirm");
        LoginTestSupport.await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        LoginTestSupport.runLoading(page);
        assertEquals("player09", game.success.getLoginName());
    }

    @Test
    public void forgottenPasswordIsResetWithACode() throws Exception {
        server.addAccount("player07", "old-secret");
        server.setPhone("player07", "13400134000");
        LoginHomeActivity home = openHome();
        home.startActivity(NormalUserLoginActivity.createIntent(home, null));
        NormalUserLoginActivity page = LoginTestSupport.startedBy(home, NormalUserLoginActivity.class);
        view(page, "tv_forget_psw").performClick();
        DialogFragment forgot = dialog(page, "ForgotPasswordDialog");
        type(forgot, "et_account", "13400134000");
        String code = requestCode(forgot, "13400134000");
        type(forgot, "et_code", code.equals("000000") ? "111111" : "000000");
        tap(forgot, "btn_next");
        LoginTestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code the flow stays on the first dialog; the new-password dialog opens
        // only after a correct one.
        assertNull(page.getFragmentManager().findFragmentByTag("UpdatePasswordDialog"));
        type(forgot, "et_code", code);
        tap(forgot, "btn_next");
        LoginTestSupport.await(() -> page.getFragmentManager().findFragmentByTag("UpdatePasswordDialog") != null);

        DialogFragment update = dialog(page, "UpdatePasswordDialog");
        type(update, "et_password", "new-secret");
        // The two entries differ only in the case of the last letter, so the comparison must be
        // case-sensitive.
        type(update, "et_re_password", "new-secreT");
        tap(update, "btn_update_password");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(update, "et_re_password", "new-secret");
        tap(update, "btn_update_password");
        LoginTestSupport.await(() -> "修改密码成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(serverAccepts("player07", "new-secret"));
        assertFalse(serverAccepts("player07", "old-secret"));
    }

    @Test
    public void changePasswordPageOpensFromTheUserCenterEntry() throws Exception {
        server.addAccount("player08", "old-secret");
        server.setPhone("player08", "13300133000");
        UserInfo user = new UserInfo();
        user.setLoginName("player08");
        user.setNewBindMobileNo("13300133000");
        UserSession.setUserInfo(user);
        Activity game = LoginTestSupport.host();
        // Navigating with 3 is expected to start the change-password page, which the next line
        // asserts.
        UiRouter.navigate(game, 3);
        XJUpdatePasswordActivity page = LoginTestSupport.startedBy(game, XJUpdatePasswordActivity.class);
        assertEquals("13300133000", ((EditText) view(page, "et_account")).getText().toString());

        view(page, "tv_get_code").performClick();
        LoginTestSupport.await(() -> ((TimeTextView) view(page, "tv_get_code")).isCounting());
        ((EditText) view(page, "et_code")).setText(server.lastCode("13300133000"));
        ((EditText) view(page, "et_password")).setText("new");
        // "new" has 3 characters, so the length rule refuses it; the test waits because the toast
        // comes after the code check.
        view(page, "btn_next").performClick();
        LoginTestSupport.await(() -> "密码须为6-20位字符，不能包含空格".equals(ShadowToast.getTextOfLatestToast()));
        // The code was accepted once; the corrected password goes with it.
        ((EditText) view(page, "et_password")).setText("new-secret8");
        view(page, "btn_next").performClick();
        LoginTestSupport.await(() -> "修改密码成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(serverAccepts("player08", "new-secret8"));
        // After the success toast the page closes itself; 3100 ms of idling is enough for it to be
        // finishing.
        LoginTestSupport.idleFor(3100);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLoginFromAnotherDeviceAsksForACodeOnTheAccountPage() throws Exception {
        // With the remote-login check on and the last login recorded on another device, a correct
        // password alone is refused.
        SdkConfig.config.remoteLoginState = "100";
        server.addAccount("player09", "secret09");
        server.setPhone("player09", "13200132000");
        server.setLastLoginDevice("player09", "another-phone");
        LoginHomeActivity home = openHome();
        home.startActivity(NormalUserLoginActivity.createIntent(home, null));
        NormalUserLoginActivity page = LoginTestSupport.startedBy(home, NormalUserLoginActivity.class);
        // The code row starts hidden and only appears after the refused login.
        assertEquals(View.GONE, view(page, "ll_code").getVisibility());
        ((EditText) view(page, "et_account")).setText("player09");
        ((EditText) view(page, "et_password")).setText("secret09");
        ((CheckBox) view(page, "cb_select_agreement")).setChecked(true);
        View login = view(page, "btn_login");
        login.performClick();
        LoginTestSupport.runLoading(page);

        assertEquals(View.VISIBLE, view(page, "ll_code").getVisibility());
        // The refusal reaches the game as exactly one failure and no success.
        assertEquals(1, game.fails);
        assertNull(game.success);

        // Without a code, then with a wrong one, the button comes back for another try.
        LoginTestSupport.idleFor(600);
        // An empty code is caught on the page with a prompt and no request; the button must stay
        // enabled for the next try.
        login.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isEnabled());
        LoginTestSupport.idleFor(600);
        view(page, "tv_get_code").performClick();
        LoginTestSupport.await(() -> ((TimeTextView) view(page, "tv_get_code")).isCounting());
        ((EditText) view(page, "et_code")).setText("999999".equals(server.lastCode("13200132000")) ? "000000" : "999999");
        LoginTestSupport.idleFor(600);
        login.performClick();
        LoginTestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(page).peekNextStartedActivityForResult());
        assertTrue(login.isEnabled());

        ((EditText) view(page, "et_code")).setText(server.lastCode("13200132000"));
        LoginTestSupport.idleFor(600);
        login.performClick();
        LoginTestSupport.await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        LoginTestSupport.runLoading(page);
        assertEquals("player09", game.success.getLoginName());
    }

    @Test
    public void typingWhileTheRegisterDialogFadesOutIsHarmless() throws Exception {
        SdkConfig.config.phoneLoginStatus = "100";
        LoginHomeActivity home = openHome();
        ((EditText) view(home, "et_account")).setText("13500135001");
        view(home, "ll_xj_phone_register_login").performClick();
        DialogFragment register = dialog(home, "RegisterFragment");
        EditText password = (EditText) dv(register, "et_password");
        // Closes the dialog and types into its field while it fades out; after 400 ms the fragment
        // must be gone without the late typing breaking anything.
        tap(register, "iv_back");
        password.setText("secret57");
        LoginTestSupport.idleFor(400);
        assertNull(home.getFragmentManager().findFragmentByTag("RegisterFragment"));
    }

    private static RegisterRequest accountRequest(String name) {
        RegisterRequest request = new RegisterRequest();
        request.setLoginName(name);
        request.setLoginPwd("secret31");
        request.setYwPwd("secret31");
        request.setVisitor("101");
        request.setTypeId(LoginType.NORMAL.getLoginType());
        return request;
    }

    @Test
    public void aNewRegistrationDuringTheLoadingWaitSendsOnlyTheNewOne() throws Exception {
        Activity host = LoginTestSupport.host();
        ActivityController<LoginLoadingActivity> loading = Robolectric.buildActivity(LoginLoadingActivity.class,
                LoginLoadingActivity.createRegisterIntent(host, accountRequest("player31"), true)).create().start().resume();
        // The second intent replaces the pending registration of player31 with one for player32
        // before the first is sent.
        loading.newIntent(LoginLoadingActivity.createRegisterIntent(host, accountRequest("player32"), true));
        // The new registration waits out its own animation; the cancelled one is never sent.
        long end = System.currentTimeMillis() + 10_000;
        // Idles in 500 ms steps until the loading page finishes, giving up after 10 s; the result
        // is read even if it timed out.
        while (!loading.get().isFinishing() && System.currentTimeMillis() < end) {
            LoginTestSupport.idleFor(500);
            Thread.sleep(5);
        }
        UserInfo user = (UserInfo) shadowOf(loading.get()).getResultIntent().getSerializableExtra("extra_result_user");
        assertEquals("player32", user.getLoginName());
        // The replaced registration never reached the server.
        assertFalse(server.hasAccount("player31"));
    }

    @Test
    public void visitorLoginRegistersOnceThenReusesTheAccount() throws Exception {
        SdkConfig.config.visitorLoginStatus = "100";
        LoginHomeActivity home = openHome();
        View visitor = otherLogin(home, "other_login_view", OtherLoginType.TYPE_OTHER_LOGIN_VISITOR);
        assertEquals(View.VISIBLE, visitor.getVisibility());
        visitor.performClick();
        LoginTestSupport.runLoading(home);
        String name = game.success.getLoginName();
        assertTrue(server.hasAccount(name));
        assertEquals(100, game.success.getIsRegister());

        // Next time (after a logout) the same visitor account logs in again.
        AuthFacade.resetLastLogin();
        game = new LoginTestSupport.GameLogin();
        home = openHome();
        otherLogin(home, "other_login_view", OtherLoginType.TYPE_OTHER_LOGIN_VISITOR).performClick();
        LoginTestSupport.runLoading(home);
        assertEquals(name, game.success.getLoginName());
        // 101 on the second login shows the visitor account was reused rather than registered
        // again.
        assertEquals(101, game.success.getIsRegister());
    }
}
