/*
 * Robolectric tests that start the whole game, through its Application, against a local
 * PlatformServer whose config switches the analytics module on and points it at a local
 * AnalyticsServer. FreshProcessApp clears the module's statics before each application start.
 * setUp then sets sdkCrashLogStatus to 100 and sdkCrashUrl to the analytics server, and tearDown
 * turns it off again. Tests drive the game's flows and check four things: what the analytics
 * server received, found by logType; the device profile in its time request; the tracking
 * preferences; and the PlatManager log lines that carry events relayed to the game. until advances
 * the main looper while polling, because much of each flow is posted there.
 */
package com.calvira.sdk;

import static com.calvira.sdk.LoginTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belronia.sdk.analysis.AnalysisManagerImpl;
import com.belronia.sdk.analysis.AnalysisPrefs;
import com.belronia.sdk.analysis.Config2;
import com.belronia.sdk.analysis.DeviceInfoHelper;
import com.belronia.sdk.analysis.LocationTracker;
import com.belronia.sdk.analysis.LogSwitch;
import com.belronia.sdk.analysis.WorkerThreadHolder;
import com.belronia.sdk.analysis.XJAnalysisManager;
import com.belronia.stub.server.AnalyticsServer;
import com.calvira.sdk.exception.BaseCrashHandler;
import com.calvira.sdk.function.agreen.RequestPermissionsActivity;
import com.calvira.sdk.function.login.LoginHomeActivity;
import com.calvira.sdk.function.pay.XJPayActivity;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.widget.TimeTextView;
import com.calvira.stub.server.PlatformServer;
import com.google.gson.JsonObject;
import com.selsalio.game.GameApplication;
import com.selsalio.game.MainActivity;
import com.selsalio.game.PlatManager;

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
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Issue 16 from the game's start: the analytics module switched on by the platform config
 * (sdkCrashLogStatus 100, sdkCrashUrl at the analytics stand-in), the SDK's events reaching that
 * stand-in decrypted, the game relay (PlatManager.TrackEvent) and the consent, permission and
 * debug switches around them. The module's own rules are AnalyticsModuleTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AnalyticsJobsTest.FreshProcessApp.class, shadows = ShadowPlatformConfigLoader.class,
        instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")
public class AnalyticsJobsTest {

    /**
     * The game's Application as a new process starts it: the test sandbox keeps the analytics
     * module's statics from the test before, a new process has none.
     */
    public static class FreshProcessApp extends GameApplication {
        /**
         * Runs before super.onCreate so that the game's start finds no analytics state, store,
         * prefs, location, device info, URL or debug switch left by the last test.
         */
        @Override
        public void onCreate() {
            ((AnalysisManagerImpl) XJAnalysisManager.getAnalysis()).analysisState = -1;
            try {
                // EventReporter.store is reached by reflection here, while AnalyticsModuleTest,
                // inside the module's package, sets it directly; a failed lookup is rethrown so
                // the test stops instead of running on leftover state.
                Field store = com.belronia.sdk.analysis.EventReporter.class.getDeclaredField("store");
                store.setAccessible(true);
                store.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            AnalysisPrefs.instance = null;
            LocationTracker.instance = null;
            DeviceInfoHelper.deviceInfo = null;
            Config2.apiUrl = "";
            Config2.debug = false;
            LogSwitch.enabled = false;
            super.onCreate();
        }
    }

    /**
     * The new number that signs in: the server's lastCode gives its SMS code, and the last
     * upload's loninName must equal it.
     */
    private static final String PHONE = "13700137000";

    private Application app;
    private PlatformServer server;
    private AnalyticsServer analytics;
    private final Thread.UncaughtExceptionHandler startHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        analytics = new AnalyticsServer();
        server = LoginTestSupport.server();
        // Authorization reads these keys: 100 switches analytics on, and the URL becomes
        // Config2.apiUrl, as the first test checks.
        server.putConfig("sdkCrashLogStatus", 100);
        server.putConfig("sdkCrashUrl", analytics.url());
    }

    @After
    public void tearDown() {
        // Later tests in this sandbox get the platform's default: analytics off.
        server.putConfig("sdkCrashLogStatus", 0);
        ((AnalysisManagerImpl) XJAnalysisManager.getAnalysis()).analysisState = -1;
        Config2.apiUrl = "";
        analytics.stop();
        // Undoes the recorder that some tests install as the default handler.
        Thread.setDefaultUncaughtExceptionHandler(startHandler);
    }

    /** Runs the main looper (and its clock) until the condition holds; the machine may be busy. */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Gives a 30 s wall-clock deadline. Each pass advances the main looper's clock by 50 ms
        // and sleeps 10 ms so background threads can progress. The method returns the final check,
        // so callers assert on it.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /**
     * One entry per received event, in arrival order: its logType, or its _eventType when it has
     * none, which is how the crash event is found.
     */
    private List<String> logTypes() {
        List<String> types = new ArrayList<>();
        for (JsonObject event : analytics.events) {
            types.add(event.has("logType") ? event.get("logType").getAsString() : event.get("_eventType").getAsString());
        }
        return types;
    }

    /** The first event of that logType the analytics stand-in received, waiting for it. */
    private JsonObject received(String logType) throws InterruptedException {
        until(() -> logTypes().contains(logType));
        assertTrue(logType + " not in " + logTypes(), logTypes().contains(logType));
        // The index found in logTypes matches analytics.events because both lists are built in the
        // same order; indexOf picks the first match.
        return analytics.events.get(logTypes().indexOf(logType));
    }

    private Map<String, String> profile() throws InterruptedException {
        // The first getTime request carries the device profile, so waiting for it also waits for
        // analytics to be switched on.
        assertTrue("no getTime request", until(() -> !analytics.timeRequests.isEmpty()));
        return analytics.timeRequests.get(0);
    }

    /** What the game's C# side got through PlatManager.TrackEvent under that name, or null. */
    private static JSONObject relayed(String event) throws Exception {
        // The relay is seen through PlatManager log lines of the form "TrackEvent:<name>
        // argc:<json>", and the JSON after the prefix is parsed.
        String prefix = "TrackEvent:" + event + " argc:";
        JSONObject found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlatManager")) {
            // There is no break, so the last matching line wins and a repeated event gives its
            // latest arguments.
            if (item.msg.startsWith(prefix)) {
                found = new JSONObject(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    private static String ext(JsonObject event) {
        // A missing ext reads as empty, so the contains and equals checks fail on the assertion
        // rather than on a null.
        return event.has("ext") ? event.get("ext").getAsString() : "";
    }

    private SharedPreferences tracking() {
        return app.getSharedPreferences("XJ_TRACKING", Context.MODE_PRIVATE);
    }

    /** The app's manifest without these permissions, as a device where the user refused them. */
    private void refuse(String... permissions) {
        // Edits the package info served by Robolectric's package manager so the app no longer
        // lists these permissions.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        List<String> kept = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        kept.removeAll(Arrays.asList(permissions));
        info.requestedPermissions = kept.toArray(new String[0]);
        // The flags array runs parallel to requestedPermissions and is nulled so it cannot
        // disagree with the shortened list.
        info.requestedPermissionsFlags = null;
    }

    private static Location location(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The game calls PlatManager.Login and a new phone number signs in with its SMS code. */
    private void newPhoneLogsIn(MainActivity main) throws InterruptedException {
        // PlatManager.Login opens LoginHomeActivity. The get-code click makes the server issue a
        // code, and waiting for the countdown makes sure it has done so before lastCode reads it.
        PlatManager.Login();
        LoginHomeActivity home = LoginTestSupport.startedBy(main, LoginHomeActivity.class);
        LoginTestSupport.idle();
        ((EditText) view(home, "et_account")).setText(PHONE);
        view(home, "tv_get_code").performClick();
        LoginTestSupport.await(() -> ((TimeTextView) view(home, "tv_get_code")).isCounting());
        ((EditText) view(home, "et_code")).setText(server.lastCode(PHONE));
        ((CheckBox) view(home, "cb_select_agreement")).setChecked(true);
        // With the agreement box checked, btn_next submits the number and code; runLoading then
        // carries the login through its loading step.
        view(home, "btn_next").performClick();
        LoginTestSupport.runLoading(home);
    }

    @Test
    public void appStartQueuesItsEventUntilAuthorizationSwitchesAnalyticsOn() throws Exception {
        // XJGame.onCreate has run (the Application): its event waits in the store.
        assertTrue(analytics.timeRequests.isEmpty());
        // The empty time requests above show analytics was not yet on after the Application ran;
        // launchGame authorizes against the platform server, whose config turns it on.
        LoginTestSupport.launchGame(server);

        // Authorization's config switched analytics on: the device profile syncs the server time.
        Map<String, String> profile = profile();
        // The profile's ids come from SdkConfig: device id, system id and game pid, plus the app's
        // package name.
        assertEquals(SdkConfig.imei, profile.get("deviceId"));
        assertEquals(SdkConfig.systemId, profile.get("systemId"));
        assertEquals(SdkConfig.appPid, profile.get("gamePid"));
        assertEquals(app.getPackageName(), profile.get("packageName"));
        // The config's sdkCrashUrl has become the module's API URL.
        assertEquals(analytics.url(), Config2.apiUrl);
        assertTrue(until(() -> tracking().contains("tracking_interval")));

        // The authorization's flushed event takes the queued app-create event with it, DES3-encrypted.
        received("game_callback_auth_suc");
        // The app-create event, queued before analytics was on, still arrives, ahead of the
        // authorization event.
        assertTrue(logTypes().indexOf("init_api_onappcreate") < logTypes().indexOf("game_callback_auth_suc"));
        // logTypeName arrives with its Chinese text intact.
        assertEquals("应用启动", received("init_api_onappcreate").get("logTypeName").getAsString());
        // uploads.get(0) is the first upload, so the very first batch was already DES3-encrypted.
        assertEquals("DES3", analytics.uploads.get(0).get("encryptType"));
        assertEquals(SdkConfig.appPid, analytics.uploads.get(0).get("gamePid"));
    }

    @Test
    public void screensAndPublicCallsReachTheServerIntact() throws Exception {
        // This test never logs in: opening the login page yields both a public-call event and a
        // screen event.
        MainActivity main = LoginTestSupport.launchGame(server);
        PlatManager.Login();
        LoginTestSupport.startedBy(main, LoginHomeActivity.class);
        LoginTestSupport.idle();
        // A screen's event is stored and goes with the next flushed one, a public call's.
        PlatManager.onPause();

        JsonObject call = received("game_api_login");
        assertEquals("cp调用登录接口", call.get("logTypeName").getAsString());
        // The login call's ext begins with the calling activity's toString.
        assertTrue(ext(call).startsWith("activity = " + main));
        JsonObject screen = received("login_show_login_main_show");
        assertEquals("显示登录主页面", screen.get("logTypeName").getAsString());
        received("game_api_onpause");
    }

    @Test
    public void loginFunnelAndAccountMilestonesReachAnalyticsAndTheGameRelay() throws Exception {
        MainActivity main = LoginTestSupport.launchGame(server);
        newPhoneLogsIn(main);
        // The account number the server assigned, compared below against analytics, the relay and
        // the game's callback.
        String userNo = UserSession.getCachedUser().getUserNo();

        // The funnel: opened by the login's start, closed by the game's callback.
        JsonObject end = received("login_callback_login_funnel_end_success_login_result");
        // The funnel's start must come before its end among the received events.
        assertTrue(logTypes().indexOf("login_api_login_route_start")
                < logTypes().indexOf("login_callback_login_funnel_end_success_login_result"));
        assertTrue(ext(end), ext(end).contains("login_type=startLogin"));
        assertTrue(ext(end), ext(end).contains("exit_type=success"));
        // session_id must be 36 characters of hex digits and dashes, the length of a UUID string.
        assertTrue(ext(end), ext(end).matches(".*session_id=[0-9a-f-]{36}.*"));

        // A new number: a registration, then the login, both with the account.
        assertEquals(userNo, ext(received("game_callback_reg_suc")));
        assertEquals(userNo, ext(received("game_callback_login_suc")));
        assertTrue(logTypes().indexOf("game_callback_reg_suc") < logTypes().indexOf("game_callback_login_suc"));
        // The last upload's header carries the account and, under the key loninName, the phone
        // number that signed in.
        Map<String, String> lastUpload = analytics.uploads.get(analytics.uploads.size() - 1);
        assertEquals(userNo, lastUpload.get("userNo"));
        assertEquals(PHONE, lastUpload.get("loninName"));

        // The game's own analytics heard the same two, with the device's ids.
        assertEquals(userNo, relayed("ta_register").getString("userNo"));
        // The ta_login relay also carries the SDK's imei.
        JSONObject login = relayed("ta_login");
        assertEquals(userNo, login.getString("userNo"));
        assertEquals(SdkConfig.imei, login.getString("imei"));
        // The same userNo reached the game through its onLoginSuccess message.
        assertEquals(LoginTestSupport.unityMsg("onLoginSuccess").getString("userNo"), userNo);
    }

    @Test
    public void orderPaymentAndLogoutReachTheRelayAndPaySuccessReachesAnalytics() throws Exception {
        MainActivity main = LoginTestSupport.launchGame(server);
        PayTestSupport.logIn(server, main, "payer16");
        // The order JSON as the game passes it; OrderNo GO-16 is what the relay and the pay event
        // are matched on.
        PlatManager.Pay("{\"OrderMoney\":\"600\",\"OrderNo\":\"GO-16\",\"Level\":\"12\",\"RoleName\":\"Lin\","
                + "\"RoleId\":\"r-16\",\"ZoneID\":\"s3\",\"ZoneName\":\"三区\",\"ProductName\":\"60钻石\","
                + "\"ProductId\":\"gem60\",\"Remark\":\"note\"}");
        // Pay starts XJPayActivity; building that activity from the same intent loads the cashier
        // page.
        Intent cashierIntent = shadowOf(main).getNextStartedActivity();
        XJPayActivity cashier = Robolectric.buildActivity(XJPayActivity.class, cashierIntent).setup().get();
        // The cashier page's bridge, called as its script calls it.
        Object bridge = shadowOf((android.webkit.WebView) cashier.findViewById(
                cashier.getResources().getIdentifier("web_view", "id", cashier.getPackageName())))
                .getJavascriptInterface("calviraSdk");
        // The bridge is known here only as an Object, so its methods are looked up by name and
        // signature and made accessible before they are invoked.
        Method onPayStart = bridge.getClass().getMethod("onPayStart", int.class);
        Method onPaySuc = bridge.getClass().getMethod("onPaySuc", String.class);
        onPayStart.setAccessible(true);
        onPaySuc.setAccessible(true);

        // The player picks a way to pay: the order is relayed; then the page reports it paid.
        onPayStart.invoke(bridge, 1);
        // Calling onPayStart with a way to pay relays init_order, with its currency set to CNY.
        JSONObject order = relayed("init_order");
        assertEquals("GO-16", order.getString("order_id"));
        assertEquals("CNY", order.getString("currency_type"));
        onPaySuc.invoke(bridge, "1");
        // Idling lets the work posted by onPaySuc run before the relay is read.
        LoginTestSupport.idle();
        JSONObject payment = relayed("ta_payment");
        assertEquals("GO-16", payment.getString("order_id"));
        // payment_type echoes the "1" passed to onPaySuc.
        assertEquals("1", payment.getString("payment_type"));
        assertEquals(1, payment.getInt("payment_num"));
        // Analytics gets both the pay-success callback, whose ext names the order, and a
        // pay_callback_ta_payment event.
        assertTrue(ext(received("game_callback_pay_suc")).contains("GO-16"));
        received("pay_callback_ta_payment");

        PlatManager.Logout();
        LoginTestSupport.idle();
        assertNotNull(relayed("ta_logout"));
        // The logout relay carries no userNo.
        assertFalse(relayed("ta_logout").has("userNo"));
    }

    @Test
    public void aCrashIsStoredAndSentAndShutdownStopsTheWorker() throws Exception {
        LoginTestSupport.launchGame(server);
        // Waiting for the authorization event makes sure analytics is on before the crash happens.
        received("game_callback_auth_suc");
        // The app start installed the crash handler; it reports a crash and hands it on (to a recorder here).
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        // If the handler is something else, the message shows which handler was found.
        assertTrue(String.valueOf(installed), installed instanceof BaseCrashHandler);
        Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        // init runs again after the recorder is set, so the recorder is what the crash handler
        // hands crashes on to.
        BaseCrashHandler.getInstance().init(app);
        IllegalStateException crash = new IllegalStateException("boom16");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, handedOn[0]);

        // The game's activity goes: its flushed onDestroy event carries the stored crash, then the
        // analytics worker stops.
        PlatManager.onDestroy();
        // The crash event has no logType, so received finds it by _eventType; its trace is this
        // test's own stack, so it names this method.
        JsonObject crashEvent = received("EVENT_TYPE_CASH");
        assertEquals("java.lang.IllegalStateException", crashEvent.get("errorCode").getAsString());
        assertEquals("boom16", crashEvent.get("errorMessage").getAsString());
        assertTrue(crashEvent.get("errorTrace").getAsString().contains("aCrashIsStoredAndSentAndShutdownStopsTheWorker"));
        received("game_api_ondestroy");
        // The worker's handler thread must end after the destroy; until keeps the main looper
        // moving while it waits.
        assertTrue(until(() -> !WorkerThreadHolder.getInstance().handler.getLooper().getThread().isAlive()));
    }

    @Test
    public void theHiddenDebugSwitchTurnsOnAnalyticsDebugModeAcrossARestart() throws Exception {
        MainActivity main = LoginTestSupport.launchGame(server);
        PlatManager.Login();
        LoginHomeActivity home = LoginTestSupport.startedBy(main, LoginHomeActivity.class);
        LoginTestSupport.idle();
        // Debug starts off, as FreshProcessApp left it.
        assertFalse(Config2.debug);

        View root = view(home, "ll_xj_root");
        // Six clicks on the login page's root view turn the hidden switch on, and it is saved in
        // the XJ_ANALYSIS prefs as well.
        for (int i = 0; i < 6; i++) {
            root.performClick();
        }
        assertTrue(Config2.debug);
        assertTrue(app.getSharedPreferences("XJ_ANALYSIS", Context.MODE_PRIVATE)
                .getBoolean("XJ_ANALYSIS_LOG_PRIVATE", false));

        // A new process: the logger's stored switch is read back at app create and still reaches analytics.
        Config2.debug = false;
        // Clearing both switches acts as a new process. AppLogger.init reads the saved switch, and
        // EventReporter's onAppCreate passes it on to analytics, so both switches come back true.
        LogSwitch.enabled = false;
        AppLogger.init(app);
        EventReporter.InstanceHolder.getInstance().onAppCreate(app);
        assertTrue(Config2.debug);
        assertTrue(LogSwitch.enabled);
    }

    @Test
    public void theTrackingAdapterKeepsTheLiveActivityWhenAnEarlierOneIsDestroyed() throws Exception {
        // The earlier activity is destroyed only after the live one exists; every registered
        // adapter must still hold the live one.
        ActivityController<Activity> earlier = Robolectric.buildActivity(Activity.class).setup();
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        earlier.pause().stop().destroy();
        // adapters is private in ComponentDispatcher, so it is read by reflection; the list must
        // not be empty, or the loop below would check nothing.
        Field adapters = ComponentDispatcher.class.getDeclaredField("adapters");
        adapters.setAccessible(true);
        List<?> registered = (List<?>) adapters.get(ComponentDispatcher.getInstance());
        assertFalse(registered.isEmpty());
        for (Object adapter : registered) {
            assertSame(live, ((BaseSdkAdapter) adapter).currentActivity);
        }
    }

    @Test
    public void locationIsSampledFromTheProviderTheUserGranted() throws Exception {
        // Fine location is refused and coarse kept, so only the network fix may be read.
        refuse(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The GPS and network fixes differ, so the stored coordinates show which provider was
        // used.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 30.25, 120.5));
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 31.5, 121.25));
        LoginTestSupport.launchGame(server);
        // Waiting for the profile means the module has started and sampled the location.
        profile();

        // Coarse only: the network's fix, not the GPS one the app may not read.
        assertEquals("31.5", tracking().getString("gps_lat", null));
        assertEquals("121.25", tracking().getString("gps_lon", null));
        // LocationTracker's text form joins latitude and longitude with a bar: 31.5 and 121.25
        // give 31.5|121.25.
        assertEquals("31.5|121.25", LocationTracker.instance.toString());
    }

    @Test
    public void withoutLocationPermissionNothingIsSampled() throws Exception {
        // Both location permissions are refused, so even the available GPS fix is not read.
        refuse(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(
                LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 30.25, 120.5));
        LoginTestSupport.launchGame(server);

        // geoInfo in the profile falls back to unknown, and no provider is recorded.
        assertEquals("unknown", profile().get("geoInfo"));
        assertFalse(tracking().contains("gps_lat"));
        assertNull(LocationTracker.instance.provider);
    }

    @Test
    public void withoutConsentNothingIsSentAndARefusedDeviceIdSendsTheVirtualOne() throws Exception {
        // With licensingAgreementStatus at 100 and its date set, the game shows the privacy terms
        // at start before anything is sent.
        server.putConfig("licensingAgreementStatus", "100");
        server.putConfig("licensingAgreementStatusDay", "2024-01-01");
        server.putConfig("storagePermissionArraignStatus", "101");
        // A readable IMEI is provided, so the virtual id seen below comes from the player's
        // refusal and not from a missing IMEI.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");
        // This test builds MainActivity itself instead of calling launchGame, so the config
        // loader's shadow is pointed at the server here.
        ShadowPlatformConfigLoader.supply(server.url());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The privacy terms wait for the player: analytics is not on, nothing leaves the device.
        DialogFragment[] dialog = new DialogFragment[1];
        // Polls until the dialog fragment appears, keeping it in the array for the click below.
        assertTrue(until(() -> (dialog[0] = (DialogFragment) main.getFragmentManager()
                .findFragmentByTag("PrivacyPolicyDialog")) != null));
        // One more second of main-looper time with the terms still open still sends nothing.
        LoginTestSupport.idleFor(1000);
        assertTrue(analytics.timeRequests.isEmpty());
        assertTrue(analytics.events.isEmpty());

        // The player agrees to the terms but refuses to send device information.
        ReflectResource.getInstance(main).getWidgetView(dialog[0].getView(), "first_agreement_yes").performClick();
        // Agreeing starts the permission screen for a result, and that intent is used to build the
        // screen.
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        RequestPermissionsActivity screen = Robolectric.buildActivity(RequestPermissionsActivity.class, consent).setup().get();
        View content = screen.getWindow().getDecorView();
        // Clicking first_select_device is the refusal to send device information, made before
        // agreeing.
        ReflectResource.getInstance(screen).getWidgetView(content, "first_select_device").performClick();
        ReflectResource.getInstance(screen).getWidgetView(content, "first_agreement_yes").performClick();
        // Handing the result back to MainActivity lets the start go on to authorization.
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);

        // The deviceId sent is SdkConfig.virtualImei, not the phone's IMEI.
        assertEquals(SdkConfig.virtualImei, profile().get("deviceId"));
        assertNotEquals("861234567890123", profile().get("deviceId"));
        received("game_callback_auth_suc");
    }
}
