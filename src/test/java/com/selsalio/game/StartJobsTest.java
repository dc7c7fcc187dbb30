/*
 * Starts the game's MainActivity under Robolectric as Unity would, then checks authorization,
 * privacy consent, lifecycle forwarding, exit, device queries, customer service and the web page.
 * setUp clears static state that outlives a test in the same process, starts the stub server and
 * writes the config keys authorization reads; single tests overwrite a key before launching.
 * Authorization succeeds only when ShadowPlatformConfigLoader.supply is called before launch;
 * without it the start ends in the retry dialog. Unity's side is seen only through UnityPlayer's
 * recorded messages, each a JSON string with requestId and msg. StartHarness.until polls a
 * condition, idle lets queued work run, and exits wraps clicks that end with the process killed.
 */
package com.selsalio.game;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.ApiConfig;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.CustomDialog;
import com.calvira.sdk.PayTestSupport;
import com.calvira.sdk.PrefHelper;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.ShadowPlatformConfigLoader;
import com.calvira.sdk.StartHarness;
import com.calvira.sdk.TestPlatform;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.activity.CustomServiceActivity;
import com.calvira.sdk.callback.AuthCallBack;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.function.agreen.RequestPermissionsActivity;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.XJGame;
import com.calvira.stub.server.PlatformServer;
import com.selsalio.webui.WebViewActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the game, run as Unity runs it: the game's Application, its main activity
 * (PlatManager.Init: authorization), lifecycle, exit, device queries, customer service and web
 * page. Behind the licence gate the test supplies what the decrypted platform config gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class, shadows = ShadowPlatformConfigLoader.class,
        instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")
public class StartJobsTest {

    /**
     * A new stub server is started for each test in setUp; its url is what supply hands to the
     * config loader.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Unity messages, the shadow loader, ApiConfig.apiUrl and SdkConfig.config are static, so
        // they are cleared here to keep one test's state out of the next.
        UnityPlayer.clearSentMessages();
        ShadowPlatformConfigLoader.reset();
        ApiConfig.apiUrl = "";
        SdkConfig.config = null;
        server = TestPlatform.start();
        // Assigned again after TestPlatform.start, so the value holds after the server starts as
        // well as before it.
        ApiConfig.apiUrl = "";
        // With 101 the privacy dialog stays out of the way; refusingPrivacyEndsTheGame and the
        // consent tests put 100 to make it appear.
        server.putConfig("licensingAgreementStatus", "101");
        server.putConfig("licensingAgreementStatusDay", "2024-01-01");
        server.putConfig("storagePermissionArraignStatus", "100");
        // 101 keeps the root check off; rootedDeviceIsTurnedAway turns it on with 100.
        server.putConfig("rootLimitStatus", "101");
        server.putConfig("gameName", "DH");
    }

    @After
    public void tearDown() {
        // Undoes the build tags set by rootedDeviceIsTurnedAway, which would otherwise reach later
        // tests.
        ShadowBuild.reset();
    }

    /** The ids Unity received, in order. */
    private static List<String> unityIds() throws Exception {
        List<String> ids = new ArrayList<>();
        for (UnityPlayer.Message m : UnityPlayer.getSentMessages()) {
            // Every recorded message must parse as JSON with a requestId, or a JSONException fails
            // the test.
            ids.add(new JSONObject(m.message).getString("requestId"));
        }
        return ids;
    }

    private static String unityMsg(String id) throws Exception {
        String found = null;
        // All messages are scanned and the last match wins, so an id sent twice gives its latest
        // msg; null when it was never sent.
        for (UnityPlayer.Message m : UnityPlayer.getSentMessages()) {
            JSONObject json = new JSONObject(m.message);
            if (id.equals(json.getString("requestId"))) {
                found = json.getString("msg");
            }
        }
        return found;
    }

    private ActivityController<MainActivity> launch() {
        // setup runs create, start and resume, and the authorization starts from there.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The game starts with an issued config: PlatManager.Init ends in onAuthSuccess. */
    private ActivityController<MainActivity> launchAuthorized() throws Exception {
        ShadowPlatformConfigLoader.supply(server.url());
        ActivityController<MainActivity> controller = launch();
        // until is asserted, so a wait that times out fails the test here instead of at a later
        // assertion.
        assertTrue(StartHarness.until(() -> PlatManager.AuthorizationIsFinish()));
        assertTrue(XJGame.isInited());
        return controller;
    }

    private static <T extends View> T view(View root, String name) {
        // Widgets are found by resource name through ReflectResource, the same lookup the SDK
        // pages use.
        return ReflectResource.getInstance(root.getContext()).getWidgetView(root, name);
    }

    private static CustomDialog customDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing CustomDialog counts, so waiting for a non-null result waits until the
        // dialog is actually on screen.
        return dialog instanceof CustomDialog && dialog.isShowing() ? (CustomDialog) dialog : null;
    }

    private static String content(CustomDialog dialog) {
        return ((TextView) view(dialog.getWindow().getDecorView(), "tv_content")).getText().toString();
    }

    // ---------------------------------------------------------------- 1. bootstrap

    @Test
    public void applicationBootstrapsSdkThenBugly() {
        // No activity is launched: the Application's onCreate alone sets currentapp and leaves
        // authorization unfinished.
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, PlatManager.currentapp);
        assertFalse(PlatManager.AuthorizationIsFinish());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        // XJGame.onCreate registered the lifecycle tracker: the SDK follows the game's activities.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertSame(activity, ActivityTracker.getInstance().getActivity());
    }

    // ---------------------------------------------------------------- 2. authorization

    @Test
    public void withoutIssuedConfigAuthorizationFailsAndOffersRetry() throws Exception {
        launch();
        // onAuthFailed: Init is over, the SDK is not authorized, login is refused.
        assertTrue(PlatManager.AuthorizationIsFinish());
        assertFalse(XJGame.isInited());
        assertTrue(StartHarness.until(() -> customDialog() != null));
        assertEquals("初始化失败,是否重试", content(customDialog()));
        // Login before authorization answers Unity with an onLoginFail message instead of showing
        // anything.
        PlatManager.Login();
        assertTrue(unityIds().contains("onLoginFail"));
    }

    @Test
    public void authorizationReachesOnAuthSuccess() throws Exception {
        launchAuthorized();
        // 1001 is the pid the stub server issues, and it also becomes the crash reporter's
        // channel.
        assertEquals("1001", SdkConfig.appPid);
        assertEquals("1001", CrashReport.getAppChannel());
        assertEquals(server.url() + "web/newPayView.jhtml", SdkConfig.payPageUrl);
        assertEquals(SdkConfig.imei, PlatManager.GetDeviceId());
        assertFalse(PlatManager.GetDeviceId().isEmpty());
        Context app = RuntimeEnvironment.getApplication();
        // The device activation flag is written once a request answers, hence the wait.
        assertTrue(StartHarness.until(() -> PrefHelper.getInstance(app).getBoolean(ApiConfig.deviceActiveKey, false)));
    }

    @Test
    public void configRequestFailureShowsRetryThatRetries() throws Exception {
        // The issued config names a server that does not answer.
        ShadowPlatformConfigLoader.supply("http://127.0.0.1:9/");
        launch();
        assertTrue(StartHarness.until(() -> customDialog() != null));
        CustomDialog dialog = customDialog();
        assertEquals("初始化失败,是否重试", content(dialog));
        // The failed request leaves authorization unfinished, unlike the missing-config case,
        // where it finishes as failed.
        assertFalse(PlatManager.AuthorizationIsFinish());

        // The server is back: retrying completes the authorization.
        ApiConfig.apiUrl = server.url();
        // In this dialog tv_cancel is the retry action, as the completed authorization afterwards
        // shows.
        view(dialog.getWindow().getDecorView(), "tv_cancel").performClick();
        assertTrue(StartHarness.until(() -> PlatManager.AuthorizationIsFinish()));
        assertTrue(XJGame.isInited());
    }

    @Test
    public void rootedDeviceIsTurnedAway() throws Exception {
        server.putConfig("rootLimitStatus", "100");
        // test-keys among the build tags is what marks the device as rooted, with rootLimitStatus
        // 100 enabling the check.
        ShadowBuild.setTags("release-keys,test-keys");
        ShadowPlatformConfigLoader.supply(server.url());
        launch();
        assertTrue(StartHarness.until(() -> customDialog() != null));
        CustomDialog dialog = customDialog();
        assertEquals(SdkConfig.rootDeniedMessage, content(dialog));
        assertFalse(PlatManager.AuthorizationIsFinish());
        // Confirming the refusal kills the process instead of returning to the game.
        assertTrue(StartHarness.exits(() -> view(dialog.getWindow().getDecorView(), "tv_confirm").performClick()));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(XJGame.isInited());
    }

    private DialogFragment privacyDialog(Activity activity) throws InterruptedException {
        AtomicReference<DialogFragment> found = new AtomicReference<>();
        // until's result is ignored here, so a dialog that never appears gives null, which callers
        // check.
        StartHarness.until(() -> {
            found.set((DialogFragment) activity.getFragmentManager().findFragmentByTag("PrivacyPolicyDialog"));
            return found.get() != null;
        });
        // The pause lets the fragment's view be created and shown before tests click inside it.
        StartHarness.idle(400);
        return found.get();
    }

    @Test
    public void refusingPrivacyEndsTheGame() throws Exception {
        server.putConfig("licensingAgreementStatus", "100");
        ShadowPlatformConfigLoader.supply(server.url());
        Activity activity = launch().get();
        DialogFragment dialog = privacyDialog(activity);
        assertNotNull(dialog);
        assertTrue(StartHarness.exits(() -> view(dialog.getView(), "first_agreement_no").performClick()));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The isFirst flag is stored as true even though the player refused.
        assertTrue(PrefHelper.getInstance(activity).getBoolean("isFirst", false));
        assertFalse(PlatManager.AuthorizationIsFinish());
    }

    @Test
    public void agreeingThroughTheConsentScreenCompletesAuthorization() throws Exception {
        server.putConfig("licensingAgreementStatus", "100");
        server.putConfig("storagePermissionArraignStatus", "101");
        ShadowPlatformConfigLoader.supply(server.url());
        MainActivity activity = launch().get();
        DialogFragment dialog = privacyDialog(activity);
        view(dialog.getView(), "first_agreement_yes").performClick();

        // Agreeing starts the consent screen for a result instead of authorizing at once.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RequestPermissionsActivity.class.getName(), consent.getComponent().getClassName());
        RequestPermissionsActivity screen = Robolectric.buildActivity(RequestPermissionsActivity.class, consent).setup().get();
        view(screen.getWindow().getDecorView(), "first_agreement_yes").performClick();
        // The consent screen finishes itself after agreement; the result is then handed to the
        // main activity by hand, since Robolectric does not route it.
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);

        assertTrue(StartHarness.until(() -> PlatManager.AuthorizationIsFinish()));
        assertTrue(XJGame.isInited());
        // After consent completes, isFirst is stored as false, so the default true passed here
        // cannot satisfy the assertion.
        assertFalse(PrefHelper.getInstance(activity).getBoolean("isFirst", true));
    }

    @Test
    public void agreeingOnceTheConfigIsGoneAsksThroughTheConsentScreen() throws Exception {
        server.putConfig("licensingAgreementStatus", "100");
        ShadowPlatformConfigLoader.supply(server.url());
        MainActivity activity = launch().get();
        DialogFragment dialog = privacyDialog(activity);
        // The config is dropped after the dialog shows; agreeing must still reach the consent
        // screen.
        SdkConfig.config = null;
        view(dialog.getView(), "first_agreement_yes").performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RequestPermissionsActivity.class.getName(), consent.getComponent().getClassName());
    }

    @Test
    public void privacyFirstFormThenTwoArgumentAuthorization() throws Exception {
        ShadowPlatformConfigLoader.supply(server.url());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", "1001");
        params.put("gameid", "1001");
        params.put("gameName", "DH");
        AtomicBoolean agreed = new AtomicBoolean();
        // With licensingAgreementStatus at 101 the callback runs without any click, and the SDK is
        // not yet initialized afterwards.
        XJGame.showPrivacyDialog(host, params, () -> agreed.set(true));
        assertTrue(StartHarness.until(agreed::get));
        assertFalse(XJGame.isInited());

        AtomicBoolean success = new AtomicBoolean();
        // Only onAuthSuccess matters here; the other callbacks are left empty.
        XJGame.authorization(host, new AuthCallBack() {
            @Override public void onAuthSuccess() { success.set(true); }
            @Override public void onAuthFailed(String msg) { }
            @Override public void onLogout() { }
            @Override public void onCancellationAccount() { }
            @Override public void onTrackEvents(String event, String data) { }
        });
        assertTrue(StartHarness.until(success::get));
        // Initialization comes only from the second call, authorization, not from the privacy
        // form.
        assertTrue(XJGame.isInited());
    }

    @Test
    public void privacyFirstFormWithoutIssuedConfigOffersRetry() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", "1001");
        params.put("gameid", "1001");
        AtomicBoolean agreed = new AtomicBoolean();
        // No AuthCallBack on this form: the failed config load is not reported to one.
        XJGame.showPrivacyDialog(host, params, () -> agreed.set(true));
        assertTrue(StartHarness.until(() -> customDialog() != null));
        assertEquals("初始化失败,是否重试", content(customDialog()));
        assertFalse(agreed.get());
        assertFalse(XJGame.isInited());
    }

    // ---------------------------------------------------------------- 3. lifecycle and results

    @Test
    public void lifecycleAndResultsReachUnity() throws Exception {
        // 101 for userCertificationStatus is set before launch so that the login later in this
        // test succeeds through PayTestSupport.logIn.
        server.putConfig("userCertificationStatus", 101);
        ActivityController<MainActivity> controller = launchAuthorized();
        MainActivity activity = controller.get();
        // Only start and resume reach Unity at launch; create is not in the list.
        assertEquals(List.of("onStart", "onResume"), unityIds());
        PayTestSupport.logIn(server, activity, "rotating");
        UserInfo user = UserSession.getCachedUser();
        assertEquals("rotating", user.getLoginName());
        // Cleared so the list checked at the end holds only what follows.
        UnityPlayer.clearSentMessages();

        controller.pause().stop().restart().resume();
        assertSame(activity, ActivityTracker.getInstance().getActivity());
        // The player turns the phone: the game's activity handles the change itself.
        XJGame.setDebugMode(true);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        XJGame.setDebugMode(false);
        // The same instance after the change shows the activity was not recreated, and the
        // logged-in user survives it.
        assertSame(activity, controller.get());
        Configuration turned = activity.getResources().getConfiguration();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, turned.orientation);
        assertTrue(PayTestSupport.logged("onConfigurationChanged activity = " + activity + ", newConfig = " + turned));
        assertTrue(XJGame.isLogin());
        assertSame(user, UserSession.getCachedUser());
        // Saving state and a new intent send nothing to Unity, as the exact expected list below
        // proves.
        controller.saveInstanceState(new Bundle());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dh://open?from=test")));
        Intent request = new Intent(activity, Activity.class);
        // Request code 7 is chosen so the onActivityResult message can be checked for it.
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();

        assertEquals(List.of("onPause", "onStop", "onRestart", "onStart", "onResume", "onActivityResult",
                "onPause", "onStop", "onDestroy"), unityIds());
        JSONObject result = new JSONObject(unityMsg("onActivityResult"));
        assertEquals(7, result.getInt("requestCode"));
        assertEquals(Activity.RESULT_OK, result.getInt("resultCode"));
    }

    // ---------------------------------------------------------------- 4. exit

    @Test
    public void backKeyOpensExitDialogContinueStaysExitEnds() throws Exception {
        MainActivity activity = launchAuthorized().get();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        StartHarness.idle(400);
        // The back key is consumed, and the exit dialog is found by its fragment tag after the
        // pause lets it show.
        DialogFragment exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ExitDialog");
        assertTrue(exit.getDialog().isShowing());
        view(exit.getView(), "btn_continue").performClick();
        StartHarness.idle(400);
        assertFalse(exit.isAdded());
        // Continuing closes the dialog without telling Unity the game is exiting.
        assertFalse(unityIds().contains("onExit"));

        // Exit from Unity opens the same dialog again; this time the exit button sends onExit and
        // kills the process.
        PlatManager.Exit();
        StartHarness.idle(400);
        DialogFragment again = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ExitDialog");
        assertTrue(StartHarness.exits(() -> view(again.getView(), "btn_exit").performClick()));
        assertTrue(unityIds().contains("onExit"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // ---------------------------------------------------------------- 5. device and package queries

    @Test
    public void deviceAndPackageQueries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before launch, so GetOaId returns the saved value rather than one it works out
        // itself.
        PrefHelper.getInstance(app).putString("oaid", "oaid-of-this-device");
        launchAuthorized();
        assertEquals("oaid-of-this-device", PlatManager.GetOaId());
        assertEquals("1001", new JSONObject(PlatManager.GetPackageDataInfo()).getString("GamePid"));

        // The channel code comes back as a Unity message, not as a return value.
        PlatManager.GetPlatChannelCode();
        assertEquals(0, new JSONObject(unityMsg("SetPlatChannelCode")).getInt("PlatChannelCode"));

        // INTERNET is a normal permission: granted when the app is installed.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(PlatManager.CheckPermissionIsOpen());
        // RECORD_AUDIO is dangerous and not granted until the test grants it.
        assertFalse(PlatManager.CheckPermissionIsOpenOne(Manifest.permission.RECORD_AUDIO));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(PlatManager.CheckPermissionIsOpenOne(Manifest.permission.RECORD_AUDIO));

        float cpu = PlatManager.GetCPUUsage();
        // CPU usage is a percentage from 0 to 100; temperature and memory must only be
        // non-negative.
        assertTrue(cpu >= 0 && cpu <= 100);
        assertTrue(PlatManager.GetDeviceTemperature() >= 0);
        assertTrue(PlatManager.GetProcessMemoryUsage() >= 0);
    }

    // ---------------------------------------------------------------- 6. customer service, web page

    @Test
    public void customerServiceAndWebPage() throws Exception {
        MainActivity activity = launchAuthorized().get();
        // ShowCustomer opens the customer service page from the main activity.
        PlatManager.CustomCallBack("ShowCustomer");
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomServiceActivity.class.getName(), service.getComponent().getClassName());
        CustomServiceActivity page = Robolectric.buildActivity(CustomServiceActivity.class, service).setup().get();
        View root = page.getWindow().getDecorView();
        assertEquals(SdkConfig.serviceQqNumber, ((TextView) view(root, "tv_service_contact")).getText().toString());
        // The copy button puts the contact number on the clipboard.
        view(root, "btn_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SdkConfig.serviceQqNumber, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        PlatManager.OpenWebUI("https://www.example.com/notice");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity webPage = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // The page keeps its WebView in a private field, read by reflection to check the loaded
        // url.
        WebView webView = ReflectionHelpers.getField(webPage, "webView");
        assertEquals("https://www.example.com/notice", shadowOf(webView).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- 7. SDK queries and settings

    @Test
    public void sdkQueriesAndSettings() throws Exception {
        launchAuthorized();
        // Authorization alone does not log a player in, so the user name is empty.
        assertFalse(XJGame.isLogin());
        assertEquals("", XJGame.getUserName());
        assertEquals(SdkConfig.serviceQqNumber, XJGame.getCustomerService());
        assertEquals("XJ2.3.7.3", XJGame.getSDKVersion());
        // Debug mode switches the default AppLogger on and off.
        XJGame.setDebugMode(true);
        assertTrue(AppLogger.getDefault().isOpen());
        XJGame.setDebugMode(false);
        assertFalse(AppLogger.getDefault().isOpen());
    }
}
