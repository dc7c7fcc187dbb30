/*
 * Drives the SDK's share flow in Robolectric, both as Unity calls it through PlatManager.Share and
 * as a game calls it through XJGame. setUp seeds the share switches on the platform server, starts
 * the game and signs a player in. Each test then triggers a share and, where the picker opens,
 * taps an entry with pick. awaitUnity scans UnityPlayer's sent messages for the callback tied to a
 * requestId, and sharesReported counts what the SDK reported to the server. Counts are compared
 * against a value taken before the share, because the server and its records outlive a single
 * test.
 */
package com.calvira.sdk;

import static com.calvira.sdk.MediaTestSupport.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.base.share.XJOnGetShareLinkListener;
import com.calvira.sdk.base.share.XJOnShareListener;
import com.calvira.sdk.base.share.XJShareInfo;
import com.calvira.sdk.base.share.XJSharePlatform;
import com.calvira.sdk.base.share.XJShareType;
import com.calvira.sdk.share.CalviRaShareQQImp;
import com.calvira.sdk.share.CalviRaShareStandIn;
import com.calvira.sdk.util.XJGame;
import com.calvira.stub.server.PlatformServer;
import com.google.gson.JsonObject;
import com.selsalio.game.GameApplication;
import com.selsalio.game.PlatManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Share (issue 15): init from the config, the share link, sharing through the picker and to a
 * given platform, copy link, results through onActivityResult, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class, shadows = ShadowPlatformConfigLoader.class,
        instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")
public class ShareJobsTest {

    /**
     * Comes from TestPlatform.start, which hands back the same server to every test in the
     * sandbox, so its share records accumulate across tests.
     */
    private PlatformServer server;
    private Activity activity;

    /** The game started and authorized with share switched on; share is set up from the config. */
    @Before
    public void setUp() throws Exception {
        server = TestPlatform.start();
        // 100 lets shares through; refusedSharesAnswerTheGame sets 101 on the loaded config to get
        // the "分享参数后台未配置！" refusal.
        server.putConfig("gameShareStatus", 100);
        // WeChat, copy link and QQ are switched on; Weibo and Douyin are not.
        server.putConfig("gameShareList", "[{\"sharingPlatform\":\"1\"},{\"sharingPlatform\":\"3\"},{\"sharingPlatform\":\"6\"}]");
        activity = MediaTestSupport.startGame(server);
        MediaTestSupport.signIn(server, "sharer01");
        // Starts the message list after sign-in, so awaitUnity scans only what this test's shares
        // send.
        UnityPlayer.clearSentMessages();
    }

    /** Listener of one share, keeping what it heard. */
    private static class Outcome implements XJOnShareListener {
        /**
         * Stays null until a callback runs, and each callback overwrites it, so only the latest
         * outcome is kept; errors carry an "error: " prefix, which is why the tests match them
         * with startsWith.
         */
        final AtomicReference<String> result = new AtomicReference<>();

        @Override
        public void onShareSuc() {
            result.set("success");
        }

        @Override
        public void onShareCancel() {
            result.set("cancel");
        }

        @Override
        public void onShareError(XJBaseException e) {
            result.set("error: " + e.getMessage());
        }
    }

    /**
     * The JSON is built by concatenation with requestId and platform inserted unescaped, so they
     * must hold no quotes; photoConfigId 7 is what the success test expects echoed back.
     */
    private static void unityShare(String requestId, String platform) throws Exception {
        PlatManager.Share("{\"requestId\":\"" + requestId + "\",\"platform\":\"" + platform + "\",\"shareType\":\"link\","
                + "\"title\":\"来一局\",\"desc\":\"组队\",\"imagePath\":\"\",\"scene\":0,\"photoConfigId\":7}");
    }

    /** The last Unity message with that method and requestId, once it arrived. */
    private static JSONObject awaitUnity(final String method, final String requestId) throws Exception {
        final AtomicReference<JSONObject> found = new AtomicReference<>();
        // Each poll rescans every sent message, and a later match overwrites an earlier one, so
        // the last message for that method and requestId wins.
        awaitUntil("Unity " + method + " " + requestId, () -> {
            for (UnityPlayer.Message message : UnityPlayer.getSentMessages()) {
                try {
                    // PlatManager sends {"requestId": <callback>, "msg": <its JSON as text>}.
                    JSONObject outer = new JSONObject(message.message);
                    // The inner payload is JSON carried as a string and needs a second parse; a
                    // message whose msg is not JSON throws and is skipped by the catch.
                    JSONObject json = new JSONObject(outer.getString("msg"));
                    // The outer requestId names the Unity callback (onShareSuccess and so on),
                    // while the inner one is the share's own id, such as "s1".
                    if (method.equals(outer.getString("requestId")) && requestId.equals(json.optString("requestId"))) {
                        found.set(json);
                    }
                } catch (Exception ignored) {
                    // not a JSON message
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Waits for the picker and taps the entry with that label ("取消": its cancel button). */
    private static void pick(String label) throws Exception {
        // Checks both the type and isShowing, because the latest dialog can still be a closed
        // picker from an earlier share in the same test.
        awaitUntil("share picker", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if ("取消".equals(label)) {
            // View ids are looked up by name at run time, and the method returns right after the
            // cancel click without scanning the entries.
            dialog.findViewById(activity().getResources().getIdentifier("tv_cancel", "id", activity().getPackageName())).performClick();
            return;
        }
        ViewGroup entries = dialog.findViewById(activity().getResources().getIdentifier("ll_share_platforms", "id", activity().getPackageName()));
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            // Every child of ll_share_platforms is cast to TextView, so a child of another type
            // would fail here with ClassCastException.
            if (label.contentEquals(((TextView) entry).getText())) {
                entry.performClick();
                return;
            }
        }
        // Also reached when the label's platform is not switched on in gameShareList, since the
        // picker then has no such entry.
        throw new AssertionError("no entry " + label);
    }

    private static Context activity() {
        // Static, so the static pick can reach the activity the SDK holds in
        // PlatManager.currentMainActivity.
        return PlatManager.currentMainActivity;
    }

    private int sharesReported(int shareType) {
        int count = 0;
        for (JsonObject record : server.shareRecords()) {
            // Counts only "result" records of one shareType. The tests use 1 for the WeChat
            // entries, 3 for copy link and 6 for QQ, the same numbers as the sharingPlatform
            // values in setUp.
            if ("result".equals(record.get("kind").getAsString()) && record.get("shareType").getAsInt() == shareType) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void unityShareGetsTheLinkAndEachOutcomeOfThePickedPlatformReachesUnity() throws Exception {
        // Taken before sharing, because earlier tests may already have left WeChat results on the
        // shared server.
        int before = sharesReported(1);

        unityShare("s1", "wx");
        pick("微信好友");
        // The success message echoes photoConfigId 7 from unityShare's JSON.
        assertEquals(7, awaitUnity("onShareSuccess", "s1").getInt("photoConfigId"));
        // The report to the server arrives after Unity hears the success, so it is awaited rather
        // than checked at once.
        awaitUntil("share reported", () -> sharesReported(1) == before + 1);

        // Makes the next share end in cancel, which Unity then hears as onShareCancel for s2.
        CalviRaShareStandIn.cancelNext();
        unityShare("s2", "wx");
        pick("微信朋友圈");
        awaitUnity("onShareCancel", "s2");

        // The message passed here comes back unchanged as errorMsg in onShareFailed.
        CalviRaShareStandIn.failNext("网络异常");
        unityShare("s3", "wx");
        pick("微信好友");
        assertEquals("网络异常", awaitUnity("onShareFailed", "s3").getString("errorMsg"));

        // Closing the picker without a choice is a cancel too.
        unityShare("s7", "wx");
        pick("取消");
        awaitUnity("onShareCancel", "s7");
    }

    @Test
    public void unityHearsTheFailureWhenTheLinkCannotBeFetched() throws Exception {
        int closedPort;
        // Port 0 lets the OS pick a free port; the socket closes when the try block ends, so
        // requests to that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Only this test sees the broken URL, because setUp calls TestPlatform.start, which resets
        // apiUrl to the server's url.
        ApiConfig.apiUrl = "http://127.0.0.1:" + closedPort + "/";
        unityShare("s4", "wx");
        JSONObject failed = awaitUnity("onShareFailed", "s4");
        // -2 is the errorCode Unity gets when no share link could be fetched; the refused share in
        // refusedSharesAnswerTheGame yields -2 as well.
        assertEquals(-2, failed.getInt("errorCode"));
    }

    @Test
    public void qqShareAnswersThroughTheGamesActivityResult() throws Exception {
        int before = sharesReported(6);
        unityShare("s5", "qq");
        pick("QQ");
        // The QQ share opens through startActivityForResult, so the test waits for it in the
        // shadow's started-for-result queue.
        awaitUntil("QQ opened", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent qq = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CalviRaShareQQImp.QQ_PACKAGE, qq.getPackage());
        // The shared text starts with the server's share/shareCode path, which shows the link
        // fetched from the server went into the intent.
        assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.url() + "share/shareCode"));

        // The game's activity forwards the result; the share ends as QQ answered.
        PlatManager.onActivityResult(CalviRaShareQQImp.REQUEST_QQ_SHARE, Activity.RESULT_OK, null);
        // Success is sent only after the forwarded activity result, which ties the outcome to QQ's
        // answer.
        awaitUnity("onShareSuccess", "s5");
        awaitUntil("share reported", () -> sharesReported(6) == before + 1);
    }

    @Test
    public void shareToTheGivenPlatformAndCopyLink() throws Exception {
        int before = sharesReported(3);
        final AtomicReference<String> link = new AtomicReference<>();
        XJGame.getShareLink(new XJOnGetShareLinkListener() {
            @Override
            public void onGetShareUrlSuc(String url) {
                link.set(url);
            }

            @Override
            public void onGetShareUrlFail(String msg) {
                link.set("fail: " + msg);
            }
        });
        awaitUntil("share link", () -> link.get() != null);
        // Passing the link as the failure message makes a "fail: ..." result show up in the
        // assertion output.
        assertTrue(link.get(), link.get().startsWith(server.url() + "share/shareCode"));

        XJShareInfo info = new XJShareInfo();
        info.shareType = XJShareType.SHARE_TYPE_LINK.getType();
        info.title = "来一局";
        info.shareUrl = link.get();
        Outcome copied = new Outcome();
        // Copy link answers before onShare returns, which is why the result is asserted on the
        // next line without waiting.
        XJGame.onShare(activity, XJSharePlatform.SHARE_PLATFORM_LINK, info, copied);
        assertEquals("success", copied.result.get());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link.get(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
        awaitUntil("copy reported", () -> sharesReported(3) == before + 1);

        // Nothing to copy is an error, not a success.
        info.shareUrl = null;
        Outcome empty = new Outcome();
        // Reuses info with shareUrl set to null; having nothing to copy must end in onShareError.
        XJGame.onShare(activity, XJSharePlatform.SHARE_PLATFORM_LINK, info, empty);
        assertTrue(empty.result.get(), empty.result.get().startsWith("error"));
    }

    @Test
    public void refusedSharesAnswerTheGame() throws Exception {
        XJShareInfo info = new XJShareInfo();
        info.shareUrl = "http://example.invalid/s";
        // Counts records of every kind, so a refused share reported under any type or kind would
        // change the total.
        int reported = server.shareRecords().size();

        Outcome unregistered = new Outcome();
        // WB is missing from gameShareList in setUp, so it is refused even though the player is
        // signed in.
        XJGame.onShare(activity, XJSharePlatform.SHARE_PLATFORM_WB, info, unregistered);
        assertTrue(unregistered.result.get(), unregistered.result.get().startsWith("error: 未开通该分享平台"));

        // From here on no player is signed in, so the next two calls are made while logged out.
        UserSession.setUserInfo(null);
        Outcome loggedOut = new Outcome();
        XJGame.onShare(activity, XJSharePlatform.SHARE_PLATFORM_WX, info, loggedOut);
        assertEquals("error: 登录后才可以分享！", loggedOut.result.get());

        SdkConfig.config.gameShareStatus = 101;
        Outcome switchedOff = new Outcome();
        XJGame.onShare(activity, XJSharePlatform.SHARE_PLATFORM_WX, info, switchedOff);
        // The player is still logged out here, yet the config refusal is returned, so the share
        // switch is checked before the login.
        assertEquals("error: 分享参数后台未配置！", switchedOff.result.get());
        unityShare("s6", "wx");
        // The Unity path gets the same refusal, reported as errorCode -2.
        assertEquals(-2, awaitUnity("onShareFailed", "s6").getInt("errorCode"));
        // Lets pending work finish before the record count, so a late report would still be
        // caught.
        MediaTestSupport.settle();
        assertEquals("a refused share is not reported", reported, server.shareRecords().size());
    }
}
