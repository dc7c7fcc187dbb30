/*
 * Robolectric tests of the analytics module, driven directly through XJAnalysisManager's IAnalysis
 * against a local AnalyticsServer that records time requests, upload headers and decoded events.
 * setUp clears the module's static singletons and state so each test starts from nothing, creates
 * the server, and calls onAppCreate, which queues an app-create event. start then supplies the
 * device info and API URL, after which the server-time sync runs. Tests post events, then either
 * wait for the server to see them or drain the worker thread and count the rows left in the local
 * "events" table. The default uncaught-exception handler is saved per instance and restored in
 * tearDown because one test installs a crash handler.
 */
package com.belronia.sdk.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.belronia.sdk.analysis.bean.CalviRaInitParam;
import com.belronia.sdk.analysis.bean.EventActionType;
import com.belronia.sdk.analysis.bean.EventParam;
import com.belronia.sdk.analysis.bean.EventSubType;
import com.belronia.sdk.analysis.bean.EventType;
import com.belronia.stub.server.AnalyticsServer;
import com.calvira.sdk.exception.BaseCrashHandler;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

// Restored by helper "net" from the last compiled class (/tmp/b-analytics, 09:34) after it
// deleted this file by mistake; comments of the original are lost.
// The module on its own, on a plain Application: the manifest's GameApplication starts the whole SDK,
// whose app start queues its own onAppCreate event (AnalyticsJobsTest covers that start).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsModuleTest {

    private Application app;
    private AnalyticsServer server;
    /**
     * Fetched once per test instance; the cast in setUp shows it is an AnalysisManagerImpl, whose
     * analysisState is reset there.
     */
    private final XJAnalysisManager.IAnalysis analysis = XJAnalysisManager.getAnalysis();
    private final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        // Resetting analysisState to -1 and nulling the store, prefs, location and device-info
        // singletons undoes what earlier tests in the same sandbox left, so onAppCreate below
        // starts the module afresh.
        app = RuntimeEnvironment.getApplication();
        ((AnalysisManagerImpl) analysis).analysisState = -1;
        EventReporter.store = null;
        AnalysisPrefs.instance = null;
        LocationTracker.instance = null;
        DeviceInfoHelper.deviceInfo = null;
        server = new AnalyticsServer();
        // Queues the init_api_onappcreate event that every later count includes: one flushed event
        // makes server.events reach 2, and one failed flush leaves 2 rows stored.
        analysis.onAppCreate(app, true);
    }

    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
    }

    /**
     * The fixed ids set here are the ones the tests later find in the time request and the upload
     * headers; passing null instead of a param switches the module off, as
     * analyticsSwitchedOffDropsQueueAndEvents does.
     */
    private void start(String apiUrl) {
        CalviRaInitParam param = new CalviRaInitParam();
        param.apiUrl = apiUrl;
        param.deviceId = "device-7";
        param.systemId = "sys-3";
        param.appId = "pid-11";
        analysis.onInitDeviceInfo(app, param);
    }

    /**
     * Builds a game callback event named "名称" plus the suffix; the server then reports its logType
     * as game_callback_<suffix>, for example auth_suc gives game_callback_auth_suc.
     */
    private void event(String suffix, String ext, boolean flush) {
        EventParam param = new EventParam();
        param.ext = ext;
        analysis.onEvent(EventSubType.EVENT_SUB_TYPE_GAME, EventActionType.EVENT_ACTION_TYPE_CALLBACK,
                "名称" + suffix, suffix, param, flush);
    }

    /**
     * Polls up to 600 times at 50 ms, about 30 seconds, then asserts once more so that a timeout
     * fails the test instead of passing silently.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Posts a latch countdown onto the analytics worker for EVENT_TYPE_LOG and waits up to 20 s;
     * once it has run, the work posted before it on that queue has run too.
     */
    private static void drainWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        WorkerThreadHolder.post(EventType.EVENT_TYPE_LOG, done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /**
     * Rows still waiting in the local store: a successful upload leaves 0, while a failed one
     * keeps them.
     */
    private long stored() {
        return DatabaseUtils.queryNumEntries(EventReporter.store.getReadableDatabase(), "events");
    }

    @Test
    public void startSyncsServerTimeThenUploadsDes3EventsIntact() throws Exception {
        // The server clock runs one hour ahead; the module records the difference as
        // tracking_interval, and the check below allows 60 s of slack either way.
        server.clockOffsetMillis = 3_600_000L;
        start(server.url());
        await(() -> app.getSharedPreferences("XJ_TRACKING", 0).contains("tracking_interval"));
        assertEquals("device-7", server.timeRequests.get(0).get("deviceId"));
        assertEquals("sys-3", server.timeRequests.get(0).get("systemId"));
        long interval = app.getSharedPreferences("XJ_TRACKING", 0).getLong("tracking_interval", 0);
        assertTrue(Math.abs(interval - 3_600_000L) < 60_000L);

        long before = System.currentTimeMillis();
        event("auth_suc", "a=1&b=中文 ✓", true);
        // Two events arrive: the queued app-create one goes out with this flushed one and comes
        // first in the list.
        await(() -> server.events.size() == 2);
        assertEquals("DES3", server.uploads.get(0).get("encryptType"));
        assertEquals("pid-11", server.uploads.get(0).get("gamePid"));
        JsonObject appCreate = server.events.get(0);
        assertEquals("init_api_onappcreate", appCreate.get("logType").getAsString());
        JsonObject sent = server.events.get(1);
        assertEquals("game_callback_auth_suc", sent.get("logType").getAsString());
        assertEquals("名称auth_suc", sent.get("logTypeName").getAsString());
        assertEquals("a=1&b=中文 ✓", sent.get("ext").getAsString());
        assertEquals("EVENT_TYPE_LOG", sent.get("_eventType").getAsString());
        // Event timestamps carry the offset: at least 3,500,000 ms past the local time taken
        // before sending, which leaves 100 s for the run.
        assertTrue(sent.get("timeStamp").getAsLong() - before >= 3_500_000L);
        drainWorker();
        // Once the upload has succeeded, nothing is left in the store.
        assertEquals(0, stored());
    }

    @Test
    public void failedUploadIsKeptAndSentWithTheNextFlush() throws Exception {
        // A server that is started and then stopped gives a URL where nothing listens, so the
        // first flush fails.
        AnalyticsServer down = new AnalyticsServer();
        String downUrl = down.url();
        down.stop();
        start(downUrl);
        event("first", "1", true);
        drainWorker();
        // After the failed upload, both the app-create event and the first event are kept.
        assertEquals(2, stored());

        // Pointing Config2.apiUrl at the live server, without calling start again, sends the two
        // kept events with the second one: 3 in all, in their order.
        Config2.apiUrl = server.url();
        event("second", "2", true);
        await(() -> server.events.size() == 3);
        assertEquals("game_callback_first", server.events.get(1).get("logType").getAsString());
        assertEquals("game_callback_second", server.events.get(2).get("logType").getAsString());
    }

    @Test
    public void encryptionOffSendsPlainAndFailedEncryptionSendsNothing() throws Exception {
        start(server.url());
        // A DES encryptor with the module's IV and transformation but a key too short for them
        // makes encryption fail; then nothing is uploaded and both rows stay stored.
        DesEncryptor broken = new DesEncryptor();
        broken.key = "too short";
        broken.iv = Config2.iv;
        broken.transformation = Config2.transformation;
        EncryptionManager.instance.encryptor = broken;
        event("kept", "k", true);
        drainWorker();
        assertEquals(0, server.uploads.size());
        assertEquals(2, stored());

        // With PlainEncryptor the next flush goes out marked NO_ENCRYPTION, and the kept rows go
        // with it, so the count reaches 3.
        EncryptionManager.instance.encryptor = new PlainEncryptor();
        event("plain", "p", true);
        await(() -> server.events.size() == 3);
        assertEquals("NO_ENCRYPTION", server.uploads.get(0).get("encryptType"));
        assertEquals("game_callback_plain", server.events.get(2).get("logType").getAsString());
    }

    @Test
    public void analyticsSwitchedOffDropsQueueAndEvents() throws Exception {
        // A null init param switches analytics off: the queued event and new events are dropped
        // and no time sync is requested.
        analysis.onInitDeviceInfo(app, null);
        event("dropped", "d", true);
        assertEquals(0, stored());
        assertEquals(0, server.timeRequests.size());
    }

    @Test
    public void shutdownStopsWorkerAndCrashIsHandedOnAndUploadedAsCrashEvent() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        // The recorder must be the default handler before BaseCrashHandler.init so that the crash
        // handler passes crashes on to it, which assertSame checks below.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        BaseCrashHandler.getInstance().init(app);
        start(server.url());
        event("before_stop", "b", true);
        await(() -> server.events.size() == 2);

        analysis.onDestroy();
        // Advancing the main looper by 600 ms lets whatever onDestroy scheduled there run before
        // the test waits for the worker's looper thread to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        await(() -> !WorkerThreadHolder.getInstance().handler.getLooper().getThread().isAlive());
        assertTrue(WorkerThreadHolder.workerMap.isEmpty());

        IllegalStateException crash = new IllegalStateException("boom");
        // Calls the current default handler the way the runtime does for an uncaught exception.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn[0]);

        // An event sent after shutdown still reaches the server, along with the stored crash: 4
        // events, counting the app-create and before_stop ones.
        event("after_stop", "s", true);
        await(() -> server.events.size() == 4);
        // The crash event is found by its _eventType, because its position among the four is not
        // fixed by the test.
        JsonObject crashEvent = server.events.stream()
                .filter(e -> "EVENT_TYPE_CASH".equals(e.get("_eventType").getAsString()))
                .findFirst().get();
        assertEquals("java.lang.IllegalStateException", crashEvent.get("errorCode").getAsString());
        assertTrue(crashEvent.get("errorTrace").getAsString().contains("boom"));
    }
}
