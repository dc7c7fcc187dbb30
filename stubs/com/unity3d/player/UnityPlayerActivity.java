/*
 * Stand-in for com.unity3d.player.UnityPlayerActivity from Unity's Android player (classes.jar),
 * which no registry serves. A plain Activity for the game's main activity to subclass; it holds no
 * Unity view, it only keeps UnityPlayer.currentActivity pointing at itself while it lives.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (UnityPlayer.currentActivity == this) {
            UnityPlayer.currentActivity = null;
        }
        super.onDestroy();
    }
}
