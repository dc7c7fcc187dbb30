/*
 * Stand-in for com.quicksdk.QuickSdkApplication from the QuickSDK Android SDK (a vendor jar no
 * registry serves): the Application a channel pack extends. It makes the application known to the
 * SDK before anything else runs, so the channel settings (see QuickSDK.java) can be read.
 */
package com.quicksdk;

import android.app.Application;
import android.content.Context;

public class QuickSdkApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        QuickSDK.getInstance().attach(this);
    }
}
