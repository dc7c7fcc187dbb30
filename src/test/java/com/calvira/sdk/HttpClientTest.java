/*
 * Drives real ApiService calls through HttpClient against a local PlatformServer started before
 * each test, and checks what reaches the callback. Each callback's outcome lands in a
 * ResultHolder's AtomicReference, which TestPlatform.await waits on. The tests cover a password
 * login that succeeds and one that fails, an order whose status query fails until the server marks
 * it paid, and a refused connection, alongside a call whose client was released first.
 */
package com.calvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.http.request.OrderNoRequest;
import com.calvira.sdk.http.request.login.UserInfoRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.http.response.channel.ChannelNativeOrderInfo;
import com.calvira.stub.server.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Requests through ApiService and HttpClient against the platform server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private PlatformServer server;
    private HttpClient client;

    @Before
    public void setUp() throws Exception {
        // A new server and client for each test, so accounts and orders from one test do not carry
        // into the next.
        server = TestPlatform.start();
        client = new HttpClient();
    }

    /**
     * Builds the service on each call instead of keeping one in a field.
     */
    private ApiService api() {
        return RetrofitManager.getInstance().getRetrofit().create(ApiService.class);
    }

    /** Success or failure of one request, as the callback got it on the main thread. */
    private static class ResultHolder<T> implements HttpClient.ResponseCallback<T> {
        /**
         * One slot holds either the data or the exception, so each test casts it to the outcome it
         * expects; the other outcome fails the test with a ClassCastException.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onSuccess(T data) {
            result.set(data);
        }

        @Override
        public void onFailure(XJNetworkException e) {
            result.set(e);
        }
    }

    private static UserInfoRequest passwordLogin(String loginId, String password) {
        UserInfoRequest request = new UserInfoRequest();
        request.setLoginId(loginId);
        // The password goes through PasswordEncoder and then CryptoHelper's encryption before it
        // is sent.
        request.setLoginPwd(CryptoHelper.getInstance().encrypt(PasswordEncoder.encode(password)));
        request.setTypeId("1");
        return request;
    }

    @Test
    public void passwordLoginComesBackAsTheServersUser() throws Exception {
        // addAccount returns the user number the server assigned, which the login result must
        // carry back.
        String userNo = server.addAccount("lin01", "secret-1");

        ResultHolder<DataResponse<UserInfo>> ok = new ResultHolder<>();
        client.execute(api().login(passwordLogin("lin01", "secret-1")), ok);
        Object result = TestPlatform.await(ok.result);
        UserInfo user = ((DataResponse<UserInfo>) result).data;
        assertEquals("lin01", user.getLoginName());
        assertEquals(userNo, user.getUserNo());
        assertFalse(user.getToken().isEmpty());

        // A wrong password is the server's failure code, delivered as error 20002.
        ResultHolder<DataResponse<UserInfo>> wrong = new ResultHolder<>();
        client.execute(api().login(passwordLogin("lin01", "secret-2")), wrong);
        XJNetworkException e = (XJNetworkException) TestPlatform.await(wrong.result);
        assertEquals(HttpClient.ERROR_SERVER, e.getErrorCode());
        assertEquals(203, e.getAppNetworkCode());
    }

    @Test
    public void orderStaysUnpaidUntilTheBillingSideMarksItPaid() throws Exception {
        BuildOrderRequest order = new BuildOrderRequest();
        // nanoTime makes the company order number differ on each run, so it does not collide with
        // an order created earlier.
        order.setCompanyOrderNo("G-" + System.nanoTime());
        order.setAmount(600);
        order.setProductName("60 gems");
        ResultHolder<DataResponse<ChannelNativeOrderInfo>> created = new ResultHolder<>();
        client.execute(api().createOrder(order), created);
        String orderNo = ((DataResponse<ChannelNativeOrderInfo>) TestPlatform.await(created.result)).data.orderNo;
        assertTrue(orderNo.startsWith("XJ"));

        OrderNoRequest status = new OrderNoRequest();
        // Status is queried by the game's company order number, not by the XJ number the server
        // returned.
        status.companyOrderNo = order.getCompanyOrderNo();
        ResultHolder<DataResponse<String>> unpaid = new ResultHolder<>();
        client.execute(api().queryOrderStatus(status), unpaid);
        XJNetworkException e = (XJNetworkException) TestPlatform.await(unpaid.result);
        assertEquals(HttpClient.ERROR_SERVER, e.getErrorCode());
        // An unpaid order comes back as a failure, with the server's own code 101 kept as the app
        // network code.
        assertEquals(101, e.getAppNetworkCode());

        // The same status request is sent again after the server marks the order paid; this time
        // the data is the platform order number.
        server.markPaid(order.getCompanyOrderNo());
        ResultHolder<DataResponse<String>> paid = new ResultHolder<>();
        client.execute(api().queryOrderStatus(status), paid);
        assertEquals(orderNo, ((DataResponse<String>) TestPlatform.await(paid.result)).data);
    }

    @Test
    public void unreachableServerFailsWithNetworkErrorAndReleasedCallsStaySilent() throws Exception {
        ResultHolder<DataResponse<String>> released = new ResultHolder<>();
        client.execute(api().queryOrderStatus(new OrderNoRequest()), released);
        client.release();

        int closedPort;
        // Port 0 asks for a free port, and closing the socket leaves nothing listening there, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ApiConfig.apiUrl = "http://127.0.0.1:" + closedPort + "/";
        ResultHolder<DataResponse<String>> down = new ResultHolder<>();
        client.execute(api().queryOrderStatus(new OrderNoRequest()), down);
        XJNetworkException e = (XJNetworkException) TestPlatform.await(down.result);
        assertEquals(HttpClient.ERROR_NETWORK, e.getErrorCode());
        // Checked only after the later request has answered, which gives the released request time
        // to finish.
        assertNull(released.result.get());
    }
}
