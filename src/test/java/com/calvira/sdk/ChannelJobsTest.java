/*
 * Runs the packaged channel application with a shadowed PlatformConfigLoader and drives the game's
 * PlatManager calls through the channel: login, pay, receipt retry, account switch, logout, role
 * report, lifecycle and splash. setUp starts the platform server and launches MainActivity. Most
 * tests then log in with channelLogin, which leaves the activity resumed with its start queue
 * empty. The QuickSDK classes are steered from the test with calls such as setNextLoginResult and
 * setPayResult. Outcomes are read as the last callback name sent to the game (lastUnityRequest),
 * from the server's stored orders and roles, and from ReceiptOrderStore.
 */
package com.calvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.calvira.sdk.channel.pack.XJChannelApplication;
import com.calvira.sdk.channel.quicksdk.CalviRaQuickSdkSplashActivity;
import com.calvira.sdk.function.login.page.PostLoginProxyActivity;
import com.calvira.stub.server.PlatformServer;
import com.quicksdk.Payment;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.selsalio.game.MainActivity;
import com.selsalio.game.PlatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Issue 11: the QuickSDK channel pack, run as packaged (XJChannelApplication), from the game's
 * calls through ThirdPartyChannelAdapter and the QuickSDK glue to the QuickSDK stand-in and the
 * platform stand-in. Each test starts as a new process would (first-run privacy agreed).
 * Authorization through the channel and both exits are ChannelStartTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XJChannelApplication.class, shadows = ShadowPlatformConfigLoader.class,
        instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")
public class ChannelJobsTest {
    /**
     * Holds the orders, roles and accounts that tests look up after the channel calls.
     */
    private PlatformServer server;
    /**
     * Kept so tests can pause and resume the game; the receipt retry and the lifecycle test depend
     * on that.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        server = PayTestSupport.startServer();
        controller = PayTestSupport.launchChannelGame();
        game = controller.get();
    }

    /** The channel's login through the proxy page, then the platform login. */
    private void channelLogin() throws Exception {
        // Login is asynchronous: the proxy page it starts is fetched, the looper is idled and the
        // loading page is run before the result is checked.
        PlatManager.Login();
        PostLoginProxyActivity host = LoginTestSupport.startedBy(game, PostLoginProxyActivity.class);
        LoginTestSupport.idle();
        LoginTestSupport.runLoading(host);
        assertEquals("onLoginSuccess", PayTestSupport.lastUnityRequest());
        // Drains every activity start queued during login, so later getNextStartedActivity checks
        // only see starts made afterwards.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the login's pages, already run
        }
        // A pause and resume brings the game back to the foreground after the login pages.
        controller.pause().resume();
    }

    /**
     * Only OrderNo varies, so each test finds its own order on the server by number while amount,
     * role and product stay fixed.
     */
    private static String order(String orderNo) {
        return "{\"OrderMoney\":\"600\",\"OrderNo\":\"" + orderNo + "\",\"Level\":\"12\",\"RoleName\":\"Lin\","
                + "\"RoleId\":\"r-77\",\"ZoneID\":\"s3\",\"ZoneName\":\"三区\",\"ProductName\":\"60钻石\","
                + "\"ProductId\":\"gem60\",\"Remark\":\"note\"}";
    }

    /** The game pays; the platform pre-order is made and QuickSDK's cashier waits for the player. */
    private void payInTheChannel(String orderNo) throws Exception {
        // The channel's pending order appears only once the pay call has gone through, so the test
        // polls for it before looking up the platform order.
        PlatManager.Pay(order(orderNo));
        PayTestSupport.await(() -> Payment.getPendingOrder() != null);
        assertNotNull(server.order(orderNo));
    }

    /**
     * A second login with CANCELLED queued reports onLoginCancel and finishes the proxy page
     * without running the loading page.
     */
    @Test
    public void channelLoginReachesTheGameAndACancelledOneToo() throws Exception {
        channelLogin();
        assertTrue(UserSession.hasUserInfo());

        User.setNextLoginResult(User.Result.CANCELLED);
        PlatManager.Login();
        PostLoginProxyActivity host = LoginTestSupport.startedBy(game, PostLoginProxyActivity.class);
        LoginTestSupport.idle();
        assertEquals("onLoginCancel", PayTestSupport.lastUnityRequest());
        assertTrue(host.isFinishing());
    }

    /**
     * A PAID result must reach both the game callback and the server, where the channel order id
     * is stored under googleOrderId. When the upload succeeds, no receipt is left pending.
     */
    @Test
    public void channelPayIsUploadedAndReachesTheGameAndAFailedOneToo() throws Exception {
        channelLogin();
        payInTheChannel("CO-1");
        Payment.setPayResult(Payment.Result.PAID);
        PayTestSupport.await(() -> "onPaySuccess".equals(PayTestSupport.lastUnityRequest()));
        // Awaited after the game callback, because the callback alone does not show that the
        // upload finished.
        PayTestSupport.await(() -> server.order("CO-1").has("googleOrderId"));
        assertTrue(server.order("CO-1").get("googleOrderId").getAsString().startsWith("QK"));
        assertTrue(ReceiptOrderStore.loadPending(game).isEmpty());

        payInTheChannel("CO-2");
        // A second order with FAILED reports onPayFailed through the same path as the success.
        Payment.setPayResult(Payment.Result.FAILED);
        PayTestSupport.await(() -> "onPayFailed".equals(PayTestSupport.lastUnityRequest()));
    }

    @Test
    public void aReceiptTheUploadMissedIsUploadedAgainOnResume() throws Exception {
        channelLogin();
        payInTheChannel("CO-3");
        // The real API address is saved so it can be restored after the failed upload.
        String platform = ApiConfig.apiUrl;
        // Pointing the API away from the server makes the receipt upload fail while the channel
        // still reports the payment as paid.
        ApiConfig.apiUrl = "http://127.0.0.1:9/";
        Payment.setPayResult(Payment.Result.PAID);
        PayTestSupport.await(() -> "onPaySuccess".equals(PayTestSupport.lastUnityRequest()));
        // The failed upload leaves exactly one receipt in the pending store, and the server order
        // has no channel order id.
        assertEquals(1, ReceiptOrderStore.loadPending(game).size());
        assertFalse(server.order("CO-3").has("googleOrderId"));

        ApiConfig.apiUrl = platform;
        // Restoring the address does not resend anything by itself; the pause and resume start the
        // retry of pending receipts.
        controller.pause().resume();
        // The retry gets 10.5 s of scheduler time before the store is polled until it is empty.
        LoginTestSupport.idleFor(10_500);
        PayTestSupport.await(() -> ReceiptOrderStore.loadPending(game).isEmpty());
        assertTrue(server.order("CO-3").get("googleOrderId").getAsString().startsWith("QK"));
    }

    @Test
    public void aSwitchInTheChannelReachesTheGamesSwitchCallback() throws Exception {
        channelLogin();
        String first = UserSession.getCachedUser().getLoginName();
        User.switchAccountInChannel(game, User.Result.SUCCESS);
        PostLoginProxyActivity host = LoginTestSupport.startedBy(game, PostLoginProxyActivity.class);
        LoginTestSupport.runLoading(host);
        PayTestSupport.await(() -> "onSwitchSuccess".equals(PayTestSupport.lastUnityRequest()));
        assertFalse(first.equals(UserSession.getCachedUser().getLoginName()));
    }

    /**
     * Three ways out are checked, each after a fresh channelLogin: the game's Logout (idled before
     * checking), the channel's own logout and the channel ending the game.
     */
    @Test
    public void logoutFromTheGameOrTheChannelClearsTheSession() throws Exception {
        channelLogin();
        PlatManager.Logout();
        LoginTestSupport.idle();
        assertEquals("onLogoutSuccess", PayTestSupport.lastUnityRequest());
        assertFalse(UserSession.hasUserInfo());

        channelLogin();
        // The channel's logout is checked right after the call, with no idle, unlike the game's.
        User.getInstance().logout(game);
        assertEquals("onLogoutSuccess", PayTestSupport.lastUnityRequest());
        assertFalse(UserSession.hasUserInfo());

        // The channel ending the game on its own (anti-addiction) clears the session too.
        channelLogin();
        Sdk.endGameByChannel(game);
        assertEquals("onLogoutSuccess", PayTestSupport.lastUnityRequest());
        assertFalse(UserSession.hasUserInfo());
    }

    /** A channel pack built without the QuickSDK product code and key its resources must give. */
    public static class PackWithoutProductCode extends XJChannelApplication {
        /**
         * Built on first use and then reused, so every lookup goes through the same wrapper.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // Wraps the same assets, metrics and configuration, so every resource resolves as
                // usual except the product code and key names.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String defType, String defPackage) {
                        // getIdentifier returns 0 for a missing resource, so every
                        // quicksdk_product_ name looks unconfigured to the pack.
                        return name.startsWith("quicksdk_product_") ? 0 : super.getIdentifier(name, defType, defPackage);
                    }
                };
            }
            return resources;
        }
    }

    /**
     * With the product code missing, startup leaves auth uninitialized and the channel disabled,
     * shows no dialog and only logs the failure; a later Login reports onLoginFail.
     */
    @Test
    @Config(application = PackWithoutProductCode.class)
    public void withoutTheProductCodeChannelInitFailsAndSoDoesAuthorization() throws Exception {
        assertFalse(AuthManager.getInstance().isInitialized());
        assertFalse(ChannelManager.getInstance().isEnabled());
        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
        // The logged text is matched exactly, so this check has to change along with the message
        // the code logs.
        assertTrue(PayTestSupport.logged("授权失败QuickSDK productCode/productKey 未配置"));
        PlatManager.Login();
        assertEquals("onLoginFail", PayTestSupport.lastUnityRequest());
    }

    @Test
    public void roleReportGoesToTheChannelAndThePlatform() throws Exception {
        channelLogin();
        // Taken before the report, because the server's roles are looked up by login name.
        String loginName = UserSession.getCachedUser().getLoginName();
        // The same report is expected in the channel's role info, set at once, and on the server,
        // which is polled because it arrives later.
        PlatManager.SetRoleInfo("{\"Level\":\"12\",\"RoleName\":\"Lin\",\"ZoneID\":\"s3\",\"ZoneName\":\"三区\",\"RoleId\":\"r-77\",\"Type\":1}");
        assertEquals("r-77", User.getInstance().getGameRoleInfo().getGameRoleID());
        assertTrue(User.getInstance().isGameRoleCreated());
        PayTestSupport.await(() -> server.roles(loginName).contains("r-77"));
    }

    @Test
    public void theGamesLifecycleReachesTheChannel() {
        // Pause, stop, restart and resume must reach the channel in that order, with onStart
        // between onRestart and onResume.
        controller.pause().stop().restart().resume();
        List<String> calls = Sdk.getInstance().getLifecycleCalls();
        // lastIndexOf skips calls recorded during launch, so only this test's pause and the four
        // calls after it are compared.
        int from = calls.lastIndexOf("onPause MainActivity");
        assertTrue(calls.toString(), from >= 0);
        assertEquals(java.util.Arrays.asList("onPause MainActivity", "onStop MainActivity", "onRestart MainActivity",
                "onStart MainActivity", "onResume MainActivity"), calls.subList(from, from + 5));
    }

    /** A game's splash: QuickSDK asks it for the colour and tells it when the splash stopped. */
    public static class GameSplash extends CalviRaQuickSdkSplashActivity {
        /**
         * Set only by onXjSplashStop, so the test can see when the splash handed over.
         */
        boolean stopped;

        @Override
        public int getXjBackgroundColor() {
            // A distinctive colour, so the content background can only match if the splash took it
            // from this override.
            return Color.rgb(20, 40, 160);
        }

        @Override
        public void onXjSplashStop() {
            stopped = true;
        }
    }

    @Test
    public void theSplashAsksTheGameForItsColourAndHandsOverWhenItStops() throws Exception {
        GameSplash splash = Robolectric.buildActivity(GameSplash.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The colour is read from the first child of the content view, where the splash puts its
        // background.
        assertEquals(Color.rgb(20, 40, 160), ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        assertFalse(splash.stopped);
        // 2100 ms of scheduler time passes the point where the splash stops; before that the flag
        // is still false.
        PayTestSupport.idleFor(2100);
        assertTrue(splash.stopped);
    }
}
