/*
 * Stand-in for com.quicksdk.QuickSdkSplashActivity from the QuickSDK Android SDK (a vendor jar no
 * registry serves): the channel's splash screen, for the game to subclass. It fills the screen
 * with the colour the subclass gives (getBackgroundColor), shows it for SPLASH_MILLIS and then
 * tells the subclass, once, that the splash stopped (onSplashStop), where the game starts itself.
 * A splash destroyed before that never reports the stop.
 */
package com.quicksdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class QuickSdkSplashActivity extends Activity {

    static final long SPLASH_MILLIS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;
    private final Runnable stopSplash = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                stopped = true;
                onSplashStop();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuickSDK.getInstance().attach(this);
        View splash = new View(this);
        splash.setBackgroundColor(getBackgroundColor());
        setContentView(splash);
        handler.postDelayed(stopSplash, SPLASH_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(stopSplash);
        super.onDestroy();
    }

    public abstract int getBackgroundColor();

    public abstract void onSplashStop();
}
