/*
 * Starts the game as a QuickSDK channel pack, with XJChannelApplication as the Application, and
 * checks that authorization and exit go through the channel. setUp seeds the shared platform
 * server, empties apiUrl so the address has to come from ShadowPlatformConfigLoader.supply, and
 * sets the channel id in the app's meta-data. launchAuthorized starts MainActivity, accepts the
 * channel's privacy dialog if it shows, and waits for authorization and SDK init. The exit tests
 * read quicksdk_show_exit_dialog to pick the channel's own exit dialog or the SDK's ExitDialog.
 * StartHarness.exits catches the System.exit call, and unityGot confirms Unity heard onExit.
 */
package com.calvira.sdk.channel.pack;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.calvira.sdk.ApiConfig;
import com.calvira.sdk.ChannelManager;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.ShadowPlatformConfigLoader;
import com.calvira.sdk.StartHarness;
import com.calvira.sdk.TestPlatform;
import com.calvira.sdk.base.channel.ChannelProbe;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.XJGame;
import com.calvira.stub.server.PlatformServer;
import com.selsalio.game.MainActivity;
import com.selsalio.game.PlatManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The same game packaged as a QuickSDK channel pack: its Application is XJChannelApplication, so
 * authorization and exit go through the channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XJChannelApplication.class, shadows = ShadowPlatformConfigLoader.class,
        instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")
public class ChannelStartTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        UnityPlayer.clearSentMessages();
        app = RuntimeEnvironment.getApplication();
        PlatformServer server = TestPlatform.start();
        server.putConfig("licensingAgreementStatus", "101");
        server.putConfig("rootLimitStatus", "101");
        ShadowPlatformConfigLoader.supply(server.url());
        // With apiUrl empty, authorization can reach the server only through the URL that
        // ShadowPlatformConfigLoader supplies.
        ApiConfig.apiUrl = "";
        // Robolectric's ApplicationInfo can have no meta-data bundle, so one is created before the
        // channel keys go in.
        if (app.getApplicationInfo().metaData == null) {
            app.getApplicationInfo().metaData = new Bundle();
        }
        // This channel id later replaces the one from the platform config, as
        // authorizationGoesThroughTheChannel asserts.
        app.getApplicationInfo().metaData.putString("quicksdk_extra_xj_channel", "2002");
    }

    private static boolean unityGot(String id) throws Exception {
        for (UnityPlayer.Message m : UnityPlayer.getSentMessages()) {
            // Parses the top-level requestId of each message, so a message that is not JSON throws
            // here instead of being skipped.
            if (id.equals(new JSONObject(m.message).getString("requestId"))) {
                return true;
            }
        }
        return false;
    }

    private MainActivity launchAuthorized() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The channel asks for its own privacy consent before it first starts in the process.
        AlertDialog privacy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog shows only before the channel's first start in the process, so it may be
        // missing or already closed.
        if (privacy != null && privacy.isShowing()) {
            privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // StartHarness.until runs the main looper for up to 10 s and returns false if
        // authorization never finished.
        assertTrue(StartHarness.until(PlatManager::AuthorizationIsFinish));
        assertTrue(XJGame.isInited());
        return activity;
    }

    @Test
    public void authorizationGoesThroughTheChannel() throws Exception {
        assertTrue(ChannelProbe.isThirdPartyChannelPack());
        launchAuthorized();
        assertTrue(ChannelManager.getInstance().isEnabled());
        // The channel's own id replaces the one of the platform config.
        assertEquals("2002", SdkConfig.channelIntroduction);
    }

    @Test
    public void exitWithTheChannelsOwnDialog() throws Exception {
        // true has the channel show its own exit dialog when back is pressed.
        app.getApplicationInfo().metaData.putBoolean("quicksdk_show_exit_dialog", true);
        MainActivity activity = launchAuthorized();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs the looper clock past the dialogs' 300 ms fade-in before looking for them.
        StartHarness.idle(400);
        assertNull(activity.getFragmentManager().findFragmentByTag("ExitDialog"));
        AlertDialog channelDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirm click ends with System.exit, which exits() catches and reports as true, so
        // the JVM keeps running.
        assertTrue(StartHarness.exits(() -> {
            channelDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StartHarness.idle(100);
        }));
        assertTrue(unityGot("onExit"));
    }

    @Test
    public void exitThroughTheSdkDialogExitsTheChannelFirst() throws Exception {
        // false leaves exit to the SDK's ExitDialog.
        app.getApplicationInfo().metaData.putBoolean("quicksdk_show_exit_dialog", false);
        MainActivity activity = launchAuthorized();
        PlatManager.Exit();
        StartHarness.idle(400);
        DialogFragment exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ExitDialog");
        assertTrue(StartHarness.exits(() ->
                ReflectResource.getInstance(activity).getWidgetView(exit.getView(), "btn_exit").performClick()));
        assertTrue(unityGot("onExit"));
    }
}
