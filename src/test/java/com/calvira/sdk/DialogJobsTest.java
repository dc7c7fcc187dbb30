/*
 * Opens each dialog the way the program does: from a link or button on the login home or help
 * screen, through XJGame, or through AuthFacade.startLogin with config switches set. It then
 * checks what the dialog shows and what it sends. setUp starts the server through LoginTestSupport
 * and points the three agreement URLs at it, so each web page's loaded URL can be compared with
 * the config. Fragments are found after idling, by their class's simple name as tag, and views by
 * resource name through in. Taps on throttled screens are spaced with a real 2.1 s sleep. Outcomes
 * are read from toasts, started intents, the game's login callbacks, and the feedback and accounts
 * the server recorded.
 */
package com.calvira.sdk;

import static com.calvira.sdk.LoginTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvira.sdk.dialog.beforelogin.SecondPrivacyAgreementActivity;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.function.feedback.UserHelpPowerActivity;
import com.calvira.sdk.function.login.AuthFacade;
import com.calvira.sdk.function.login.LoginHomeActivity;
import com.calvira.sdk.function.login.LoginManager;
import com.calvira.sdk.function.login.page.LoginLoadingActivity;
import com.calvira.sdk.util.XJGame;
import com.calvira.stub.server.PlatformServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The agreement, help, feedback, permission, update and alert dialogs of issue 13, each opened
 * by the code that opens it in the program, against the platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

    /**
     * Also records the verification codes, feedback and accounts that tests check after a dialog
     * acts.
     */
    private PlatformServer server;
    /**
     * The Activity that logins and prompts are started from in tests that do not need the login
     * home.
     */
    private Activity host;
    /**
     * Records the game's login success and its counts of failures and cancels.
     */
    private LoginTestSupport.GameLogin game;

    @Before
    public void setUp() throws Exception {
        server = LoginTestSupport.start();
        // Each URL gets its own page name, so a loaded URL shows which config key a dialog used.
        SdkConfig.config.agreementStatusUrl = server.url() + "agreement.html";
        SdkConfig.config.agreementStatusPrivacyPolicyUrl = server.url() + "privacy.html";
        SdkConfig.config.agreementStatusGuardianshipUrl = server.url() + "guardian.html";
        host = LoginTestSupport.host();
        game = new LoginTestSupport.GameLogin();
    }

    private LoginHomeActivity openHome() {
        // startLogin starts LoginHomeActivity from the host; the home is built from that start and
        // idled so its views are ready.
        AuthFacade.startLogin(host, game);
        LoginHomeActivity home = LoginTestSupport.startedBy(host, LoginHomeActivity.class);
        LoginTestSupport.idle();
        return home;
    }

    /**
     * Idles first so pending fragment transactions are committed; the lookup relies on each dialog
     * being added with its simple class name as tag.
     */
    private static <F extends Fragment> F shown(Activity activity, Class<F> type) {
        LoginTestSupport.idle();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(type.getSimpleName());
        assertNotNull(type.getSimpleName() + " is not shown", fragment);
        return type.cast(fragment);
    }

    private static View in(View root, String name) {
        // Ids are resolved by name at run time through getIdentifier, so a missing name gives id 0
        // and finds no view instead of failing at compile time.
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    private static String loaded(View root) {
        // Reads the URL last loaded into the page's webView through its shadow.
        return shadowOf((WebView) in(root, "webView")).getLastLoadedUrl();
    }

    /** The screens throttle taps by the wall clock (System.currentTimeMillis), 2 s. */
    private static void waitOutClickThrottle() throws InterruptedException {
        // The sleep is real time because the throttle reads the wall clock; 2100 ms clears the 2 s
        // window with 100 ms to spare, and the idle then runs anything queued meanwhile.
        Thread.sleep(2100);
        LoginTestSupport.idle();
    }

    /**
     * Each link must load its own configured page. The guardianship page opens as a Dialog over
     * the agreement fragment and closes with its own back button.
     */
    @Test
    public void agreementLinksOfTheLoginHomeShowTheirPagesAndTheGuardianshipPage() throws Exception {
        LoginHomeActivity home = openHome();

        view(home, "tv_user_agreement").performClick();
        UserAgreementDialog agreement = shown(home, UserAgreementDialog.class);
        assertEquals(SdkConfig.config.agreementStatusUrl, loaded(agreement.getView()));

        // 家长监护工程 opens the guardianship page over the agreement.
        in(agreement.getView(), "user_agreement_parent_works").performClick();
        // The guardianship page is a plain Dialog, not a fragment, so it is taken from
        // ShadowDialog rather than from the fragment manager.
        Dialog guardian = ShadowDialog.getLatestDialog();
        assertTrue(guardian instanceof GuardianCareDialog);
        assertTrue(guardian.isShowing());
        View page = guardian.getWindow().getDecorView();
        assertEquals("家长监护工程", ((TextView) in(page, "url_text")).getText().toString());
        assertEquals(SdkConfig.config.agreementStatusGuardianshipUrl, loaded(page));
        in(page, "iv_back1").performClick();
        assertFalse(guardian.isShowing());

        in(agreement.getView(), "iv_back").performClick();
        LoginTestSupport.idle();
        // Back removes the agreement fragment once the idle above commits the transaction.
        assertNull(home.getFragmentManager().findFragmentByTag("UserAgreementDialog"));

        // The links share one 2 s throttle.
        waitOutClickThrottle();
        view(home, "tv_privacy_policy").performClick();
        PrivacyPolicyDialog2 privacy = shown(home, PrivacyPolicyDialog2.class);
        assertEquals(SdkConfig.config.agreementStatusPrivacyPolicyUrl, loaded(privacy.getView()));
    }

    /**
     * The second agreement is started for a result; the test builds it from that intent and passes
     * its result back to home by hand. Refusing leaves the box unticked and starts no loading
     * page; agreeing ticks the box, and the held login runs to the game's success.
     */
    @Test
    public void theSecondAgreementHoldsThePhoneLoginUntilTheUserAgrees() throws Exception {
        String phone = "13800138001";
        LoginHomeActivity home = openHome();
        ((EditText) view(home, "et_account")).setText(phone);
        view(home, "tv_get_code").performClick();
        // The code request is asynchronous, so the server is polled until it has a code for the
        // phone.
        LoginTestSupport.await(() -> server.lastCode(phone) != null);
        ((EditText) view(home, "et_code")).setText(server.lastCode(phone));
        CheckBox box = (CheckBox) view(home, "cb_select_agreement");
        assertFalse(box.isChecked());

        // 不同意: the home stays as it was and nothing is sent.
        view(home, "btn_next").performClick();
        // With the box unticked, next starts the second agreement for a result instead of logging
        // in.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        SecondPrivacyAgreementActivity second = Robolectric.buildActivity(SecondPrivacyAgreementActivity.class, asked.intent).setup().get();
        assertEquals("同意并登录", ((TextView) view(second, "btn_agree")).getText().toString());
        view(second, "tv_disagree").performClick();
        assertTrue(second.isFinishing());
        // receiveResult hands the cancelled result to home as a return from the page would.
        shadowOf(home).receiveResult(asked.intent, shadowOf(second).getResultCode(), null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
        assertFalse(box.isChecked());
        Intent next;
        // Drains every start home made; none may be the loading page, because nothing was sent.
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            assertNotEquals(LoginLoadingActivity.class.getName(), next.getComponent().getClassName());
        }

        // 同意: the box is ticked and the held-back login goes on to the game's callback.
        LoginTestSupport.idleFor(1000);
        view(home, "btn_next").performClick();
        asked = shadowOf(home).getNextStartedActivityForResult();
        second = Robolectric.buildActivity(SecondPrivacyAgreementActivity.class, asked.intent).setup().get();
        view(second, "tv_user_agreement").performClick();
        // The user agreement must also open from the second agreement page before the user agrees.
        shown(second, UserAgreementDialog.class);
        view(second, "btn_agree").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        shadowOf(home).receiveResult(asked.intent, shadowOf(second).getResultCode(), null);
        assertTrue(box.isChecked());
        // The loading page runs the held phone login, and the game records its success with the
        // phone as login name.
        LoginTestSupport.runLoading(home);
        assertEquals(phone, game.success.getLoginName());
    }

    /**
     * With the feedback switch at "100", the help screen shows the feedback entry. The test opens
     * both agreement pages, then checks the feedback dialog's two empty-field checks, its type
     * list, its 100-character limit and what it sends.
     */
    @Test
    public void helpScreenOpensThePagesAndSendsProblemFeedback() throws Exception {
        SdkConfig.config.mobileFeedbackButtonStatus = "100";
        LoginHomeActivity home = openHome();
        view(home, "iv_customer").performClick();
        UserHelpPowerActivity help = LoginTestSupport.startedBy(home, UserHelpPowerActivity.class);
        assertEquals(View.VISIBLE, view(help, "feedback_question").getVisibility());

        view(help, "power_policy").performClick();
        assertEquals(SdkConfig.config.agreementStatusPrivacyPolicyUrl, loaded(shown(help, PrivacyPolicyDialog2.class).getView()));
        view(help, "power_agreement").performClick();
        assertEquals(SdkConfig.config.agreementStatusUrl, loaded(shown(help, UserAgreementDialog.class).getView()));

        view(help, "feedback_question").performClick();
        // The feedback dialog is looked up after 300 ms of scheduler time, not at once.
        LoginTestSupport.idleFor(300);
        ProblemFeedbackDialog feedback = shown(help, ProblemFeedbackDialog.class);
        View root = feedback.getView();

        // Neither the type nor the text may be empty.
        in(root, "btn_log_problem_feedback").performClick();
        assertEquals("问题类型不能为空", ShadowToast.getTextOfLatestToast());
        in(root, "ll_problem_feedback").performClick();
        // The type picker is a PopupWindow, so it is found through the application shadow rather
        // than the fragment manager.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView types = (ListView) in(popup.getContentView(), "list");
        assertEquals(4, types.getAdapter().getCount());
        // Position 2 of the four types fills the title with its text and, as the sent feedback
        // shows below, the type "102".
        types.performItemClick(null, 2, 2);
        assertEquals("订单支付", ((TextView) in(root, "et_problem_feedback")).getText().toString());
        assertFalse(popup.isShowing());
        waitOutClickThrottle();
        in(root, "btn_log_problem_feedback").performClick();
        assertEquals("问题描述不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback().isEmpty());

        // A paste far past the limit is cut back to 100 characters in one pass.
        EditText remark = (EditText) in(root, "et_problem_remark");
        // 20000 characters are appended in a single call; the field must still hold only 100
        // afterwards.
        remark.getText().append(new String(new char[20000]).replace('\0', '长'));
        assertEquals(100, remark.length());
        remark.setText("充值后没有到账");
        // The counter shows the text length over the limit: the new text has 7 characters, so it
        // reads 7/100.
        assertEquals("7/100", ((TextView) in(root, "problem_remark_num")).getText().toString());
        waitOutClickThrottle();
        in(root, "btn_log_problem_feedback").performClick();
        // Sending is asynchronous: the server is polled until it has the feedback, and then the
        // dialog is awaited to close.
        LoginTestSupport.await(() -> !server.feedback().isEmpty());
        List<JsonObject> sent = server.feedback();
        assertEquals(1, sent.size());
        assertEquals("102", sent.get(0).get("feedbackType").getAsString());
        assertEquals("订单支付", sent.get(0).get("feedbackTitle").getAsString());
        assertEquals("充值后没有到账", sent.get(0).get("feedbackQuestion").getAsString());
        LoginTestSupport.await(() -> help.getFragmentManager().findFragmentByTag("ProblemFeedbackDialog") == null);
        assertNull(help.getFragmentManager().findFragmentByTag("ProblemFeedbackDialog"));

        view(help, "power_icon_back").performClick();
        // The back icon finishes the help screen.
        assertTrue(help.isFinishing());
    }

    /**
     * The button of the prompt XJGame shows opens the app's settings page while a permission is
     * missing. Once both are granted it runs the callback one time and removes the prompt.
     */
    @Test
    public void forcedPermissionPromptSendsToSettingsUntilBothAreGranted() {
        // A one-element array lets the lambda count how many times the callback runs.
        final int[] granted = {0};
        XJGame.showRequestPermission2Set(host, () -> granted[0]++);
        PermissionAuthDialog dialog = shown(host, PermissionAuthDialog.class);

        // Denied: the app's settings page opens and the prompt stays.
        in(dialog.getView(), "power_agree").performClick();
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + host.getPackageName(), settings.getDataString());
        // The callback has not run and the prompt stays up while a permission is missing.
        assertEquals(0, granted[0]);
        assertTrue(dialog.getDialog().isShowing());

        // Granting both permissions on the application lets the next tap pass the check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        in(dialog.getView(), "power_agree").performClick();
        LoginTestSupport.idle();
        assertEquals(1, granted[0]);
        // No settings page is opened on the second tap.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(host.getFragmentManager().findFragmentByTag("PermissionAuthDialog"));
    }

    /**
     * The TapTap switch at "100" stops the login at its prompt; later the forced update switch is
     * set as well, with the TapTap switch still on.
     */
    @Test
    public void updatePromptsStopTheLoginAndTheForcedOneOpensItsLink() {
        // The TapTap prompt: login stops, its buttons only report and it stays up; its message
        // links to TapTap.
        SdkConfig.config.sdkVersionTapStatus = "100";
        AuthFacade.startLogin(host, game);
        TapUpdateDialog tap = shown(host, TapUpdateDialog.class);
        // No started activity means the login home was not opened.
        assertNull(shadowOf(host).getNextStartedActivity());
        in(tap.getView(), "no").performClick();
        assertTrue(tap.getDialog().isShowing());
        assertTrue(((TextView) in(tap.getView(), "message")).getUrls().length > 0);
        // Dismissed by hand, because its buttons leave it up.
        tap.dismiss();

        // The forced SDK update takes precedence; its button opens the update link and ends the
        // process.
        SdkConfig.config.sdkVersionStatus = "100";
        SdkConfig.config.sdkVersionUrl = server.url() + "sdk-update.apk";
        AuthFacade.startLogin(host, game);
        UpdateDialog update = shown(host, UpdateDialog.class);
        // StartHarness.exits runs the click and must report true, because this button ends the
        // process.
        assertTrue(StartHarness.exits(() -> in(update.getView(), "no").performClick()));
        // The view intent carries the configured update URL.
        Intent link = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(SdkConfig.config.sdkVersionUrl, link.getDataString());
        // The game got no success, failure or cancel from either prompt.
        assertNull(game.success);
        assertEquals(0, game.fails + game.cancels);
    }

    /**
     * With the activation switch at "100", registering a guest account opens ActivationCodeDialog
     * instead of sending the registration.
     */
    @Test
    public void activationCodeBeforeRegisterStaysOpenOnAnEmptyOrRefusedCode() throws Exception {
        SdkConfig.config.gameActivationCodeStatus = "100";
        LoginHomeActivity home = openHome();
        // The account-less login registers a generated name, behind the activation code.
        UserInfo guest = new UserInfo();
        guest.setLoginName("guest001");
        // The guest UserInfo is handed straight to the login manager, and the register fragment is
        // shown for it.
        LoginManager.getInstance().dispatchUserInfo(LoginType.NORMAL, home, guest);
        RegisterFragment2 register = shown(home, RegisterFragment2.class);
        ((EditText) in(register.getView(), "et_password")).setText("secret01");
        ((CheckBox) in(register.getView(), "cb_select_agreement")).setChecked(true);
        in(register.getView(), "btn_register").performClick();

        ActivationCodeDialog activation = shown(home, ActivationCodeDialog.class);
        View root = activation.getView();
        assertEquals("注册", ((TextView) in(root, "btn_confirm")).getText().toString());
        // The confirm button stays disabled while the code field is empty.
        assertFalse(in(root, "btn_confirm").isEnabled());
        ((EditText) in(root, "et_code")).setText("NOT-A-CODE");
        assertTrue(in(root, "btn_confirm").isEnabled());
        // The toast count is taken before the tap, so the server's refusal can be awaited as a new
        // toast.
        int toasts = ShadowToast.shownToastCount();
        in(root, "btn_confirm").performClick();
        LoginTestSupport.await(() -> ShadowToast.shownToastCount() > toasts);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(activation.getDialog().isShowing());
        // A refused code creates no account on the server, and the dialog stays open.
        assertFalse(server.hasAccount("guest001"));
        ((EditText) in(root, "et_code")).setText("");
        // Clearing the code disables the button again.
        assertFalse(in(root, "btn_confirm").isEnabled());

        in(root, "iv_back").performClick();
        LoginTestSupport.idle();
        // Back removes the dialog, and the account has still not been created.
        assertNull(home.getFragmentManager().findFragmentByTag("ActivationCodeDialog"));
        assertFalse(server.hasAccount("guest001"));
    }
}
