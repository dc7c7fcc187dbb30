/*
 * Tests the login home's other ways in: three third-party sign-ins, the one-key attempt, and an
 * auto-login from an account held by a box app. setUp starts the SDK and clears the server config
 * except certification. It writes the three sign-in app ids into the package meta-data before
 * LoginManager is initialized again, so the manager sees them. Buttons are pressed through press,
 * which first moves the clock past LoginManager's limit of one sign-in a second. SignInSdk keeps
 * static switches for declining and for a missing app, which tearDown puts back. BoxProvider
 * serves the box's account from static fields that the box test sets before each login.
 */
package com.calvira.sdk.function.login;

import static com.calvira.sdk.PostLoginSupport.done;
import static com.calvira.sdk.PostLoginSupport.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;

import com.calvira.sdk.ApiCalls;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.LoginTestSupport;
import com.calvira.sdk.OtherLoginType;
import com.calvira.sdk.PostLoginSupport;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.ShadowPlatformConfigLoader;
import com.calvira.sdk.TestPlatform;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.dialog.beforelogin.SecondPrivacyAgreementActivity;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.login.UserInfoRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.stub.server.PlatformServer;
import com.calvira.stub.signin.SignInSdk;
import com.selsalio.game.MainActivity;
import com.selsalio.game.PlatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The login home's other ways in: WeChat, TapTap and Douyin through their sign-in SDKs (the
 * stand-in), the one-key attempt, and the BtBox box's auto-login.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherLoginJobsTest {

    /**
     * Replaced in the box test, which launches the game against a fresh server.
     */
    private PlatformServer server;
    private LoginTestSupport.GameLogin game;
    /**
     * The home under test, set per test or per round, and read by press and agreementTicked.
     */
    private LoginHomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = LoginTestSupport.start();
        // The config is emptied and only certification is put back, at 101; loadConfig then reads
        // that config into the SDK.
        server.clearConfig();
        server.putConfig("userCertificationStatus", 101);
        PostLoginSupport.loadConfig();
        // The app as packaged with its WeChat, TapTap and Douyin app ids.
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // A fresh package info may have no meta-data bundle, so one is made before the ids are
        // written.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("wxAppId", "wx5f1c0a9d2b7e4c31");
        info.metaData.putString("tapClientId", "tap-8c2d41e7");
        info.metaData.putString("dyClientKey", "aw3k9q7m2x");
        // Initialized again after the meta-data is written, so the manager reads the three ids.
        LoginManager.getInstance().initialize(app, SdkConfig.config);
        game = new LoginTestSupport.GameLogin();
    }

    @After
    public void tearDown() {
        // The decline and installed switches are static, so they are put back here for the tests
        // after.
        SignInSdk.setUserDeclines(false);
        SignInSdk.setInstalled("Douyin", true);
    }

    private void press(OtherLoginType type) {
        // LoginManager takes one sign-in a second (of the device's clock).
        LoginTestSupport.idleFor(1100);
        // The buttons carry their OtherLoginType as tag inside other_login_view.
        home.findViewById(ReflectResource.getInstance(home).getWidgetViewID("other_login_view"))
                .findViewWithTag(type).performClick();
        // Idling runs the work the tap posted, so the step the press started can be inspected at
        // once.
        LoginTestSupport.idle();
    }

    private void agreementTicked() {
        ((CheckBox) home.findViewById(ReflectResource.getInstance(home).getWidgetViewID("cb_select_agreement"))).setChecked(true);
    }

    /** Each way in twice: the second login of the same device finds the same platform account. */
    @Test
    public void weChatTapTapAndDouyinLoginsEndInTheGameWithThePlatformsAccount() throws Exception {
        // The buttons and the login types are matched by index.
        OtherLoginType[] buttons = {OtherLoginType.TYPE_OTHER_LOGIN__WECHAT, OtherLoginType.TYPE_OTHER_LOGIN_TAPTAP,
                OtherLoginType.TYPE_OTHER_LOGIN_DOUYIN};
        LoginType[] types = {LoginType.WEIXIN, LoginType.TAPTAP, LoginType.DOUYIN};
        String[] userNos = new String[buttons.length];
        // With three buttons this runs six rounds; n % 3 gives 0, 1, 2, 0, 1, 2, so each way in is
        // used twice.
        for (int n = 0; n < 2 * buttons.length; n++) {
            int i = n % buttons.length;
            game = new LoginTestSupport.GameLogin();
            // Taken before the login, to check the placeholder password against the login's time
            // span below.
            long start = System.currentTimeMillis();
            home = PostLoginSupport.openHome(LoginTestSupport.host(), game);
            press(buttons[i]);
            // The agreement first, then the third-party authorization and the platform login.
            SecondPrivacyAgreementActivity agreement = step(home, SecondPrivacyAgreementActivity.class, 1000002);
            agreement.findViewById(ReflectResource.getInstance(agreement).getWidgetViewID("btn_agree")).performClick();
            // done hands the agreement page's result back to the home, which then goes on to the
            // authorization.
            done(home, agreement);
            // Waits for the authorization step the home starts for a result, then runs the loading
            // card for the platform login.
            PostLoginSupport.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
            LoginTestSupport.runLoading(home);

            assertNotNull(types[i].name(), game.success);
            UserInfo user = UserSession.getCachedUser();
            assertEquals(String.valueOf(types[i].getLoginType()), user.getTypeId());
            // The server keys these accounts by login type and third-party number, joined by an
            // underscore.
            assertTrue(server.hasAccount(types[i].getLoginType() + "_" + user.getThirdpartyNo()));
            if (types[i] != LoginType.TAPTAP) {
                // A code sign-in's placeholder password is no reading of the clock at login.
                long password = Long.parseLong(user.getLoginPwd());
                // The password must fall outside the span from the start of the login to now.
                assertFalse(password >= start && password <= System.currentTimeMillis());
            }
            if (n >= buttons.length) {
                // In the second round the same device must get the user number the first round
                // stored for this way in.
                assertEquals(types[i].name(), userNos[i], user.getUserNo());
            }
            userNos[i] = user.getUserNo();
        }
    }

    @Test
    public void aRefusedAgreementCancelledAuthorizationOrThirdPartyErrorLogsNobodyIn() throws Exception {
        home = PostLoginSupport.openHome(LoginTestSupport.host(), game);
        press(OtherLoginType.TYPE_OTHER_LOGIN__WECHAT);
        SecondPrivacyAgreementActivity agreement = step(home, SecondPrivacyAgreementActivity.class, 1000002);
        // Refusing the agreement ends the attempt with nothing started for a result.
        agreement.findViewById(ReflectResource.getInstance(agreement).getWidgetViewID("tv_disagree")).performClick();
        done(home, agreement);
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // The box is ticked, and no agreement page is answered for the presses after this.
        agreementTicked();
        SignInSdk.setUserDeclines(true);
        press(OtherLoginType.TYPE_OTHER_LOGIN_TAPTAP);
        // A declined authorization is counted as a cancel, and no login follows.
        assertEquals(1, game.cancels);
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        SignInSdk.setUserDeclines(false);
        SignInSdk.setInstalled("Douyin", false);
        press(OtherLoginType.TYPE_OTHER_LOGIN_DOUYIN);
        assertEquals(1, game.fails);
        // A missing app is counted as a failure, with the sign-in's message shown as a toast.
        assertEquals("Douyin app is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(game.success);
    }

    @Test
    public void withoutAOneKeyHandlerTheHomeShowsTheManualPage() throws Exception {
        home = PostLoginSupport.openHome(LoginTestSupport.host(), game);
        assertEquals(1.0f, home.getWindow().getAttributes().alpha, 0f);
        // With no handler for this type, signIn returns false and starts nothing; the page stays
        // fully visible.
        assertFalse(LoginManager.getInstance().signIn(LoginType.ALI, home, null, false));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The BtBox box app's provider: the account it is signed in with, per game (systemId). */
    public static class BoxProvider extends ContentProvider {
        /**
         * Set by the test before each login; only a query for this game's systemId returns the
         * account.
         */
        static String systemId;
        static String token;
        static String loginName;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has no columns; the account travels in the cursor's extras only.
            MatrixCursor cursor = new MatrixCursor(new String[0]);
            if (("userinfo_" + systemId).equals(uri.getLastPathSegment())) {
                Bundle extras = new Bundle();
                extras.putString("token", token);
                extras.putString("loginName", loginName);
                // No bound mobile number is given for the box account.
                extras.putString("bindMobileNo", "");
                cursor.setExtras(extras);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** From the game's start: behind the licence gate, what a decrypted config gives. */
    @Test
    @Config(shadows = ShadowPlatformConfigLoader.class, instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")
    public void btBoxAutoLoginUsesTheBoxsAccount() throws Exception {
        // A new server is built, as this test launches the game itself instead of using setUp's
        // start().
        server = LoginTestSupport.server();
        server.putConfig("btBoxAutoLoginStatus", "100");
        server.addAccount("box01", "pw123456");
        MainActivity main = LoginTestSupport.launchGame(server);
        // The provider answers for the systemId the launched game loaded.
        BoxProvider.systemId = SdkConfig.systemId;
        // With no token the box counts as holding no account, so the first login shows the manual
        // page.
        BoxProvider.token = null;
        // Registers the provider under the authority the SDK queries.
        Robolectric.setupContentProvider(BoxProvider.class, "btbox_develop");

        // The box holds no account: the home goes on to its manual page.
        PlatManager.Login();
        home = LoginTestSupport.startedBy(main, LoginHomeActivity.class);
        LoginTestSupport.idle();
        assertEquals(1.0f, home.getWindow().getAttributes().alpha, 0f);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        home.finish();

        // The box app is signed in with this account.
        UserInfoRequest request = new UserInfoRequest();
        request.setLoginId("box01");
        request.setLoginPwd("pw123456");
        request.setTypeId("1");
        final AtomicReference<Object> signedIn = new AtomicReference<>();
        // A real password login, so the box hands over a token the server issued.
        HttpClient.getInstance().execute(ApiCalls.loginWithPassword(request), new HttpClient.ResponseCallback<DataResponse<UserInfo>>() {
            @Override
            public void onSuccess(DataResponse<UserInfo> data) {
                signedIn.set(data.data);
            }

            @Override
            public void onFailure(XJNetworkException e) {
                signedIn.set(e);
            }
        });
        BoxProvider.token = ((UserInfo) TestPlatform.await(signedIn)).getToken();
        BoxProvider.loginName = "box01";

        // With the box signed in, the next login takes its account and ends in Unity without the
        // manual page.
        PlatManager.Login();
        home = LoginTestSupport.startedBy(main, LoginHomeActivity.class);
        LoginTestSupport.runLoading(home);
        assertEquals("box01", LoginTestSupport.unityMsg("onLoginSuccess").getString("loginName"));
    }
}
