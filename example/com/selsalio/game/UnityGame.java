package com.selsalio.game;

import android.view.KeyEvent;

import com.calvira.sdk.StartHarness;
import com.calvira.sdk.util.XJGame;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.DialogFragment;

/**
 * Unity's C# part of the game, and no more: starts the app (the game's Application and main
 * activity) under Robolectric, calls the PlatManager statics a game script calls and prints what
 * UnitySendMessage receives (the Unity stand-in prints each message as it arrives).
 *
 * No platform config is issued on this machine, so authorization ends in onAuthFailed, as the real
 * SDK does without one, and the calls that need it are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGame {

    private static void say(String line) {
        System.out.println("Unity> " + line);
    }

    @Test
    public void play() throws Exception {
        say("start the game: GameApplication -> PlatManager.AppOnCreate, MainActivity -> PlatManager.Init");
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        StartHarness.until(PlatManager::AuthorizationIsFinish);
        say("AuthorizationIsFinish() = " + PlatManager.AuthorizationIsFinish() + ", SDK authorized = " + XJGame.isInited());
        say("GetPackageDataInfo() = " + PlatManager.GetPackageDataInfo());
        say("GetDeviceId() = \"" + PlatManager.GetDeviceId() + "\", GetOaId() = \"" + PlatManager.GetOaId() + "\"");
        say("CheckPermissionIsOpen() = " + PlatManager.CheckPermissionIsOpen());
        say("GetCPUUsage() = " + PlatManager.GetCPUUsage() + ", GetProcessMemoryUsage() = " + PlatManager.GetProcessMemoryUsage());

        say("GetPlatChannelCode()");
        PlatManager.GetPlatChannelCode();
        say("Login()");
        PlatManager.Login();
        say("SetRoleInfo(...)");
        PlatManager.SetRoleInfo("{\"Level\":\"12\",\"RoleName\":\"Hero\",\"ZoneID\":\"1\",\"ZoneName\":\"S1\","
                + "\"RoleId\":\"r-1\",\"Type\":\"2\"}");
        say("Pay(...)");
        PlatManager.Pay("{\"OrderMoney\":\"600\",\"OrderNo\":\"cp-0001\",\"Level\":\"12\",\"RoleName\":\"Hero\","
                + "\"RoleId\":\"r-1\",\"ZoneID\":\"1\",\"ZoneName\":\"S1\",\"ProductName\":\"60 gems\","
                + "\"ProductId\":\"gems60\",\"Remark\":\"\"}");
        say("Share(...)");
        PlatManager.Share("{\"requestId\":\"share-1\",\"platform\":\"wx\",\"shareType\":\"link\",\"title\":\"DH\","
                + "\"desc\":\"come and play\",\"imagePath\":\"\",\"scene\":0,\"photoConfigId\":3}");
        StartHarness.idle(500);

        say("the game goes to the background and comes back");
        game.pause().stop().restart().resume();

        say("Back key: the exit dialog; exit");
        game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StartHarness.idle(400);
        DialogFragment exit = (DialogFragment) game.get().getFragmentManager().findFragmentByTag("ExitDialog");
        boolean ended = StartHarness.exits(() -> exit.getView().findViewById(
                exit.getResources().getIdentifier("btn_exit", "id", exit.getActivity().getPackageName())).performClick());
        say("the game process ended: " + ended);
        say(UnityPlayer.getSentMessages().size() + " messages received");
    }
}
