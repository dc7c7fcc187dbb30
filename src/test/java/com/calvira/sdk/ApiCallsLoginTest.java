/*
 * Drives password, code and remote logins through ApiCalls and HttpClient against a PlatformServer
 * that each test seeds with accounts, phones and config keys. Each test first puts the gate
 * switches on the server and loads them with loadConfig, then sends requests whose callbacks land
 * in a Result. TestPlatform.await turns that into either a DataResponse or an XJNetworkException,
 * which the test casts according to the outcome it expects. A refused login is followed by the
 * request that clears its gate (redeeming a code, or sending and checking a remote code) and then
 * by the same login again.
 */
package com.calvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.entity.type.ValidCodeType;
import com.calvira.sdk.exception.AuthLoginException;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.GameActivationCodeRequest;
import com.calvira.sdk.http.request.ValidVerifyCodeRequest;
import com.calvira.sdk.http.request.VerifyCodeRequest;
import com.calvira.sdk.http.request.login.UserInfoRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.stub.server.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Password login through ApiCalls and HttpClient against the platform server stand-in, with the
 * activation-code and remote-login gates the game's config switches on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallsLoginTest {

    /**
     * Set by setUp before each test; tests read its stored codes and account state directly.
     */
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestPlatform.start();
    }

    /**
     * Keeps whichever callback fires, data or exception, in one slot, so a test can await a single
     * value and tell success from failure by its type.
     */
    private static class Result<T> implements HttpClient.ResponseCallback<T> {
        /**
         * An AtomicReference makes a value set on the callback's thread visible to the test thread
         * that awaits it.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onSuccess(T data) {
            value.set(data);
        }

        @Override
        public void onFailure(XJNetworkException e) {
            value.set(e);
        }
    }

    /** The config as the job gets it: from the server, into SdkConfig.config. */
    private void loadConfig(String activation, String remote) throws Exception {
        // Both switches go to the server first, so the fetched Config carries them as the login
        // code would receive them.
        server.putConfig("gameActivationCodeStatus", activation);
        server.putConfig("remoteLoginState", remote);
        Result<Object> config = new Result<>();
        // The config goes through the same HttpClient as the logins; the cast below assumes
        // success, so a failed fetch surfaces as a ClassCastException.
        HttpClient.getInstance().execute(ApiCalls.fetchConfig(), config);
        // Stored in the static SdkConfig.config before any login, which is why each test calls
        // loadConfig first.
        SdkConfig.config = (Config) ((DataResponse) TestPlatform.await(config.value)).data;
    }

    /**
     * Builds a NORMAL-type password request and returns the awaited outcome untyped.
     * remoteCodeChecked sets isValidRemoteCodeSuc, which the remote test turns on only after its
     * code was verified.
     */
    private static Object login(String loginName, String password, boolean remoteCodeChecked) throws Exception {
        UserInfoRequest request = new UserInfoRequest();
        request.setLoginId(loginName);
        request.setLoginPwd(password);
        request.setTypeId(String.valueOf(LoginType.NORMAL.getLoginType()));
        request.isValidRemoteCodeSuc = remoteCodeChecked;
        Result<DataResponse<UserInfo>> result = new Result<>();
        HttpClient.getInstance().execute(ApiCalls.loginWithPassword(request), result);
        return TestPlatform.await(result.value);
    }

    /**
     * The server requires codes and the activation switch is "100", so the first login is refused
     * with CODE_ACTIVATION_CODE. Redeeming CODE-7 for the account then lets the same login through
     * with its userNo.
     */
    @Test
    public void activationCodeGateLetsTheAccountInOnceItRedeemedACode() throws Exception {
        String userNo = server.addAccount("act01", "pw-act");
        server.requireActivationCode(true);
        server.addActivationCode("CODE-7");
        loadConfig("100", "101");

        assertEquals(AuthLoginException.CODE_ACTIVATION_CODE, ((XJNetworkException) login("act01", "pw-act", false)).getErrorCode());

        GameActivationCodeRequest redeem = new GameActivationCodeRequest();
        redeem.setCheckType("101");
        redeem.setActivationCode("CODE-7");
        redeem.setLoginName("act01");
        Result<DataResponse<String>> redeemed = new Result<>();
        HttpClient.getInstance().execute(ApiCalls.checkGameActivationCode(redeem), redeemed);
        assertTrue(TestPlatform.await(redeemed.value) instanceof DataResponse);

        // The retry uses the same credentials as the refused attempt, so the redeemed code is the
        // only difference.
        UserInfo user = ((DataResponse<UserInfo>) login("act01", "pw-act", false)).data;
        assertEquals(userNo, user.getUserNo());
        // A wrong password passes the gate and is the server's failure code.
        XJNetworkException wrong = (XJNetworkException) login("act01", "other", false);
        // Both the error code and the app network code of the server's refusal are checked, not
        // just that it failed.
        assertEquals(20002, wrong.getErrorCode());
        assertEquals(203, wrong.getAppNetworkCode());
        // Switches the server's activation requirement back off once the checks have passed.
        server.requireActivationCode(false);
    }

    /**
     * The client switch is still "100", but the server requires no code, so the VALID_CODE login
     * must succeed with the code the server recorded for the phone.
     */
    @Test
    public void pastTheActivationCodeGateACodeLoginGoesToTheCodeLogin() throws Exception {
        String userNo = server.addAccount("act02", "pw-act");
        server.setPhone("act02", "13800000002");
        server.requireActivationCode(false);
        loadConfig("100", "101");
        VerifyCodeRequest send = new VerifyCodeRequest();
        send.setPhone("13800000002");
        Result<DataResponse<Object>> sent = new Result<>();
        // LOGIN_REG sends a code to the phone; the await only waits for the send to finish, and
        // its result is not checked.
        HttpClient.getInstance().execute(ApiCalls.sendVerifyCode(ValidCodeType.LOGIN_REG, send), sent);
        TestPlatform.await(sent.value);

        UserInfoRequest request = new UserInfoRequest();
        request.setLoginId("13800000002");
        request.setTypeId(String.valueOf(LoginType.VALID_CODE.getLoginType()));
        // The code is read from the server's record of the last one sent to that phone, so the
        // send above must finish first.
        request.verificationCode = server.lastCode("13800000002");
        Result<DataResponse<UserInfo>> result = new Result<>();
        // A code login also goes through loginWithPassword and is told apart only by its
        // VALID_CODE type id.
        HttpClient.getInstance().execute(ApiCalls.loginWithPassword(request), result);
        assertEquals(userNo, ((DataResponse<UserInfo>) TestPlatform.await(result.value)).data.getUserNo());
    }

    /**
     * A different last-login device makes the password login remote. The code is requested by
     * login id but read back under the account's phone, then verified, and the login is repeated
     * with the checked flag.
     */
    @Test
    public void remoteLoginNeedsTheCodeSentToTheAccountsPhone() throws Exception {
        server.addAccount("far01", "pw-far");
        server.setPhone("far01", "13800000001");
        server.setLastLoginDevice("far01", "another-device");
        loadConfig("101", "100");

        assertEquals(AuthLoginException.CODE_REMOTE_LOGIN, ((XJNetworkException) login("far01", "pw-far", false)).getErrorCode());

        VerifyCodeRequest send = new VerifyCodeRequest();
        send.setLoginId("far01");
        Result<DataResponse<Object>> sent = new Result<>();
        // REMOTE codes are requested by login id alone, yet the test reads the code under the
        // phone number, so the server has to send it to the account's phone.
        HttpClient.getInstance().execute(ApiCalls.sendVerifyCode(ValidCodeType.REMOTE, send), sent);
        TestPlatform.await(sent.value);
        ValidVerifyCodeRequest check = new ValidVerifyCodeRequest();
        check.setLoginId("far01");
        check.setCode(server.lastCode("13800000001"));
        Result<DataResponse<Object>> checked = new Result<>();
        HttpClient.getInstance().execute(ApiCalls.verifyValidCode(ValidCodeType.REMOTE, check), checked);
        // A successful check answers with a DataResponse; a refusal would come back as an
        // XJNetworkException.
        assertTrue(TestPlatform.await(checked.value) instanceof DataResponse);

        // Passing true marks the remote code as verified, so this login is accepted.
        assertEquals("far01", ((DataResponse<UserInfo>) login("far01", "pw-far", true)).data.getLoginName());
        // This device is now the account's last one, so the next login is not remote.
        assertEquals("far01", ((DataResponse<UserInfo>) login("far01", "pw-far", false)).data.getLoginName());
    }
}
