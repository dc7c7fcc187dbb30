/*
 * Connects the Unity game activity to the platform SDK: onCreate initializes PlatManager, and
 * lifecycle, result, intent, configuration, state and key events are forwarded to it.
 */
package com.selsalio.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's main (Unity) activity: authorizes the platform SDK when created and forwards every
 * lifecycle call PlatManager offers.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the SDK receives an already created activity.
        PlatManager.Init(this, savedInstanceState, "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatManager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatManager.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatManager.onResume();
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy reach PlatManager before super, the reverse of the starting
        // calls, so the SDK winds down while the activity is still in its prior state.
        PlatManager.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        PlatManager.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        PlatManager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the launch intent, so later getIntent calls see the new one; without
        // it they would keep returning the original.
        setIntent(intent);
        PlatManager.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlatManager.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PlatManager.onSaveInstanceState(outState);
    }

    /** Every key goes to PlatManager first; Back opens the exit flow there. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The || short-circuits: when PlatManager returns true the key is consumed and Unity never
        // sees it; otherwise the default handling runs.
        return PlatManager.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
