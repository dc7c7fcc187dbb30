/*
 * Exercises the SDK's pay side from the game's PlatManager calls through Robolectric. Pay opens
 * the XJPayActivity cashier, and its WebView is driven by calling the WebViewClient and the
 * JavaScript bridge directly, as the page would. Each test logs a player in on the test server. It
 * then checks the server's order record, the last callback sent toward the game, toasts, and the
 * pending orders kept by UserSessionManager. An order joins the pending list when the cashier
 * opens and leaves it once settled, by the success page or by the repair run on leaving the
 * cashier and at the next authorization. Role reports and the check that the game's user matches
 * the SDK's close the file.
 */
package com.calvira.sdk.function.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvira.sdk.ApiConfig;
import com.calvira.sdk.ExitErrorDialog;
import com.calvira.sdk.MediaTestSupport;
import com.calvira.sdk.PayManager;
import com.calvira.sdk.PayTestSupport;
import com.calvira.sdk.ShadowPlatformConfigLoader;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.UserSessionManager;
import com.calvira.sdk.activity.CustomServiceActivity;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.function.base.CalviRaActivity;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.stub.server.PlatformServer;
import com.selsalio.game.MainActivity;
import com.selsalio.game.PlatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 10: pay through the H5 cashier, platform-coin top-up, pending-order repair, role report
 * and the account-mismatch exit, each from the game's call against the platform stand-in. The
 * cashier's WebView is driven by the URLs and bridge calls its page would make.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlatformConfigLoader.class, instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")
public class PayJobsTest {
    private PlatformServer server;
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        // A fresh server and game activity for each test; logging in is left to each test so the
        // no-user case can skip it.
        server = PayTestSupport.startServer();
        game = PayTestSupport.launchGame().get();
    }

    /**
     * Builds the game's order JSON with fixed money, role and zone fields; only the order number
     * and product id vary, and an empty product id gives the invalid order.
     */
    private static String order(String orderNo, String productId) {
        return "{\"OrderMoney\":\"600\",\"OrderNo\":\"" + orderNo + "\",\"Level\":\"12\",\"RoleName\":\"Lin\","
                + "\"RoleId\":\"r-77\",\"ZoneID\":\"s3\",\"ZoneName\":\"三区\",\"ProductName\":\"60钻石\","
                + "\"ProductId\":\"" + productId + "\",\"Remark\":\"note\"}";
    }

    /**
     * Calls the game's Pay, takes the intent the game activity started, and builds the cashier
     * from it; setup() runs it to resumed, so the WebView has loaded the cashier URL.
     */
    private XJPayActivity openCashier(String orderNo) throws Exception {
        PlatManager.Pay(order(orderNo, "gem60"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull("the cashier opens", intent);
        return Robolectric.buildActivity(XJPayActivity.class, intent).setup().get();
    }

    private static WebView web(Activity cashier) {
        // Resolves web_view by name with getIdentifier, matching how the SDK finds its own
        // widgets.
        return cashier.findViewById(cashier.getResources().getIdentifier("web_view", "id", cashier.getPackageName()));
    }

    /** The page loads as the WebView would load it: the stand-in reads the encrypted request. */
    private static String fetchPage(XJPayActivity cashier) throws Exception {
        // Fetches the last loaded URL through MediaTestSupport, so the test sees the HTML the
        // server renders for that request.
        return MediaTestSupport.fetch(shadowOf(web(cashier)).getLastLoadedUrl());
    }

    private static WebViewClient client(XJPayActivity cashier) {
        return shadowOf(web(cashier)).getWebViewClient();
    }

    private static XJPayActivity.PayJsBridge bridge(XJPayActivity cashier) {
        // Returns the object registered under the name calviraSdk, cast to the activity's
        // PayJsBridge so its callbacks can be called as the page would call them.
        return (XJPayActivity.PayJsBridge) shadowOf(web(cashier)).getJavascriptInterface("calviraSdk");
    }

    /**
     * Reduces the stored pending orders to their order numbers, kept in stored order, for
     * comparison with Arrays.asList.
     */
    private List<String> pendingOrders() {
        List<String> numbers = new ArrayList<>();
        for (BuildOrderRequest order : UserSessionManager.getInstance().getPendingOrders(game)) {
            numbers.add(order.getCompanyOrderNo());
        }
        return numbers;
    }

    @Test
    public void theCashierLoadsTheEncryptedOrderAndThePaidPageEndsInOnPaySuccess() throws Exception {
        PayTestSupport.logIn(server, game, "payer01");
        XJPayActivity cashier = openCashier("GO-1");

        // The cashier URL carries the order in the rBody parameter. The server then holds it
        // unpaid, with the player and product from the game's JSON.
        assertTrue(shadowOf(web(cashier)).getLastLoadedUrl().startsWith(server.url() + "web/newPayView.jhtml?rBody="));
        assertTrue(fetchPage(cashier).contains("未支付"));
        assertEquals("payer01", server.order("GO-1").get("loginName").getAsString());
        assertEquals("gem60", server.order("GO-1").get("resourceId").getAsString());
        assertFalse(server.order("GO-1").get("paid").getAsBoolean());
        assertEquals(Arrays.asList("GO-1"), pendingOrders());

        // The player pays; the page then goes to its success address.
        server.markPaid("GO-1");
        // Feeds the success address to the client after markPaid; await then waits for the cashier
        // to finish.
        client(cashier).shouldOverrideUrlLoading(web(cashier), server.url() + "web/paySuccess.jhtml?orderNo=GO-1");
        PayTestSupport.await(cashier::isFinishing);

        // Both the game's onPaySuccess and the emptied pending list follow from that one success
        // address.
        assertEquals("onPaySuccess", PayTestSupport.lastUnityRequest());
        assertTrue(pendingOrders().isEmpty());
    }

    @Test
    public void thePagesBridgeReportsSuccessFailureAndCancel() throws Exception {
        PayTestSupport.logIn(server, game, "payer02");

        XJPayActivity paid = openCashier("GO-2");
        // Success finishes the cashier only after an await, while fail and cancel finish it at
        // once, as the immediate asserts show.
        bridge(paid).onPaySuc("1");
        PayTestSupport.await(paid::isFinishing);
        assertEquals("onPaySuccess", PayTestSupport.lastUnityRequest());

        XJPayActivity failed = openCashier("GO-3");
        bridge(failed).onPayFail(3, "余额不足");
        assertTrue(failed.isFinishing());
        assertEquals("onPayFailed", PayTestSupport.lastUnityRequest());
        // The text passed to onPayFail reaches the game in the failure message.
        assertTrue(PayTestSupport.lastUnityMessage().contains("余额不足"));

        XJPayActivity cancelled = openCashier("GO-4");
        bridge(cancelled).onPayCancel();
        assertTrue(cancelled.isFinishing());
        assertEquals("onPayCancel", PayTestSupport.lastUnityRequest());
    }

    @Test
    public void walletTapsOpenTheWalletOrAskToInstallIt() throws Exception {
        PayTestSupport.logIn(server, game, "payer03");
        XJPayActivity cashier = openCashier("GO-5");

        assertTrue(client(cashier).shouldOverrideUrlLoading(web(cashier), "weixin://wap/pay?prepayid=wx1"));
        PayTestSupport.await(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(cashier).getNextStartedActivity());

        String alipay = "alipays://platformapi/startapp?appId=20000067";
        // Registers a resolver for the alipays ACTION_VIEW intent so the package manager finds a
        // wallet; the same URL then starts an activity whose data is that URL.
        ResolveInfo wallet = new ResolveInfo();
        wallet.activityInfo = new ActivityInfo();
        wallet.activityInfo.packageName = "com.eg.android.AlipayGphone";
        wallet.activityInfo.name = "Pay";
        shadowOf(cashier.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(alipay)), wallet);
        assertTrue(client(cashier).shouldOverrideUrlLoading(web(cashier), alipay));
        assertEquals(Uri.parse(alipay), shadowOf(cashier).getNextStartedActivity().getData());
        // Opening the wallet also stores pay type "2" on the pending order.
        assertEquals("2", UserSessionManager.getInstance().getPendingOrders(game).get(0).getPayType());
    }

    @Test
    public void payStopsBeforeTheCashierWithoutAUserForAVisitorAndForAnInvalidOrder() throws Exception {
        // With no one logged in, Pay fails toward the game straight away.
        PlatManager.Pay(order("GO-6", "gem60"));
        assertEquals("onPayFailed", PayTestSupport.lastUnityRequest());

        PayTestSupport.logIn(server, game, "payer04");
        // Marking the cached user with visitor "100" makes Pay fail with the visitor message.
        UserSession.getCachedUser().setVisitor("100");
        PlatManager.Pay(order("GO-7", "gem60"));
        assertEquals("onPayFailed", PayTestSupport.lastUnityRequest());
        assertTrue(PayTestSupport.lastUnityMessage().contains("游客"));

        UserSession.getCachedUser().setVisitor("101");
        // An empty product id fails validation with a toast, and no cashier is started.
        PlatManager.Pay(order("GO-8", ""));
        assertEquals("onPayFailed", PayTestSupport.lastUnityRequest());
        assertEquals("商品ID不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payWithoutACallbackStopsQuietlyForAVisitorAndForAnInvalidOrder() throws Exception {
        PayTestSupport.logIn(server, game, "payer10");
        BuildOrderRequest request = new BuildOrderRequest();
        request.setCompanyOrderNo("GO-13");
        UserSession.getCachedUser().setVisitor("100");
        // A null callback is passed to check that the visitor refusal runs without one.
        PayManager.getInstance().startPay(game, request, null);

        UserSession.getCachedUser().setVisitor("101");
        // The request has an order number but no amount, so validation stops at the amount check
        // with a toast.
        PayManager.getInstance().startPay(game, request, null);
        assertEquals("订单金额必须大于0", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void theUserCentersRechargeOpensTheCoinCashierWithoutTellingTheGame() throws Exception {
        PayTestSupport.logIn(server, game, "payer05");
        // The user center opens as CalviRaActivity with page_type 10, and its recharge tap starts
        // the cashier.
        Intent intent = new Intent(game, CalviRaActivity.class);
        intent.putExtra("page_type", 10);
        CalviRaActivity center = Robolectric.buildActivity(CalviRaActivity.class, intent).setup().get();
        center.findViewById(center.getResources().getIdentifier("tv_recharge", "id", center.getPackageName())).performClick();
        XJPayActivity cashier = Robolectric.buildActivity(XJPayActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();

        // Recharge loads coinPay instead of newPayView, and the page shows the logged-in account.
        assertTrue(shadowOf(web(cashier)).getLastLoadedUrl().startsWith(server.url() + "web/coinPay.jhtml?rBody="));
        assertTrue(fetchPage(cashier).contains("账号：payer05"));
        // Cancel adds no request toward the game here; the count before and after is equal.
        int before = PayTestSupport.unityRequests().size();
        bridge(cashier).onPayCancel();
        assertTrue(cashier.isFinishing());
        assertEquals(before, PayTestSupport.unityRequests().size());
    }

    @Test
    public void customerServiceOpensFromTheCashier() throws Exception {
        PayTestSupport.logIn(server, game, "payer06");
        XJPayActivity cashier = openCashier("GO-9");
        cashier.findViewById(cashier.getResources().getIdentifier("iv_customer", "id", cashier.getPackageName())).performClick();
        // The customer-service icon on the cashier starts CustomServiceActivity.
        assertEquals(CustomServiceActivity.class.getName(), shadowOf(cashier).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pendingOrdersAreSettledOnLeavingTheCashierAndAfterAuthorization() throws Exception {
        PayTestSupport.logIn(server, game, "payer07");
        XJPayActivity paid = openCashier("GO-10");
        // GO-10's page is fetched so the server holds the order, and then it is marked paid; GO-11
        // is opened but never paid.
        fetchPage(paid);
        server.markPaid("GO-10");
        XJPayActivity unknown = openCashier("GO-11");

        // Leaving the cashier repairs, but the platform cannot be reached (nor by the heartbeat's
        // repair, which may fall due meanwhile) until both are seen pending.
        String platform = ApiConfig.apiUrl;
        // Points the API at a local port where the test expects no server, so repairs fail while
        // both orders stay pending.
        ApiConfig.apiUrl = "http://127.0.0.1:9/";
        unknown.findViewById(unknown.getResources().getIdentifier("iv_back", "id", unknown.getPackageName())).performClick();
        // Back from the cashier reports a cancel to the game before any repair result.
        assertEquals("onPayCancel", PayTestSupport.lastUnityRequest());
        PayTestSupport.idleFor(1000);
        assertEquals(Arrays.asList("GO-10", "GO-11"), pendingOrders());
        // The real address is restored so the next launch can reach the server.
        ApiConfig.apiUrl = platform;

        // The next authorization repairs again: the paid order is dispatched, the unknown one refused.
        ShadowLog.clear();
        game = PayTestSupport.launchGame().get();
        // Relaunching the game authorizes again, which repairs both orders until none are pending.
        PayTestSupport.await(() -> pendingOrders().isEmpty());
        assertTrue(PayTestSupport.logged("TrackEvent:ta_payment"));
    }

    @Test
    public void roleReportReachesThePlatform() throws Exception {
        PayTestSupport.logIn(server, game, "payer08");
        // The role JSON from the game reaches the server, and the account's role list gains r-77;
        // await polls because the report does not finish at once.
        PlatManager.SetRoleInfo("{\"Level\":\"12\",\"RoleName\":\"Lin\",\"ZoneID\":\"s3\",\"ZoneName\":\"三区\",\"RoleId\":\"r-77\",\"Type\":1}");
        PayTestSupport.await(() -> server.roles("payer08").contains("r-77"));
    }

    @Test
    public void aGameUserOtherThanTheSdksStopsPayAndRoleReportAtTheExitDialog() throws Exception {
        PayTestSupport.logIn(server, game, "payer09");
        // Replaces the SDK's cached user with one whose name and number differ from the logged-in
        // player's.
        UserInfo other = new UserInfo();
        other.setLoginName("someone-else");
        other.setUserNo("9999");
        UserSession.setUserInfo(other);

        PlatManager.Pay(order("GO-12", "gem60"));
        assertEquals("onPayFailed", PayTestSupport.lastUnityRequest());
        assertNull(shadowOf(game).getNextStartedActivity());
        PayTestSupport.idleFor(100);
        // After a short idle, the exit dialog is found by its class's simple name used as the tag.
        assertNotNull(game.getFragmentManager().findFragmentByTag(ExitErrorDialog.class.getSimpleName()));

        PlatManager.SetRoleInfo("{\"Level\":\"1\",\"RoleName\":\"Lin\",\"ZoneID\":\"s3\",\"ZoneName\":\"三区\",\"RoleId\":\"r-78\",\"Type\":1}");
        // The role report is dropped as well: after idling, the server holds no role for payer09.
        PayTestSupport.idleFor(500);
        assertTrue(server.roles("payer09").isEmpty());
    }
}
