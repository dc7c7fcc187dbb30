/*
 * Adapts the QuickSDK splash screen by forwarding its background color and stop callback to two
 * abstract hooks that each subclass must supply.
 */
package com.calvira.sdk.channel.quicksdk;

import com.quicksdk.QuickSdkSplashActivity;

public abstract class CalviRaQuickSdkSplashActivity extends QuickSdkSplashActivity {

    @Override
    public int getBackgroundColor() {
        return getXjBackgroundColor();
    }

    @Override
    public void onSplashStop() {
        onXjSplashStop();
    }

    public abstract int getXjBackgroundColor();

    public abstract void onXjSplashStop();
}
