/*
 * Serves as the base for SDK activities. It registers each instance with ActivityTracker on create
 * and unregisters it by the returned key on destroy. It also applies a title-less window, optional
 * fullscreen and a fixed orientation taken from SdkConfig.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseActivity extends Activity {

    /**
     * This holds the key returned by register, and onDestroy uses it to remove the same entry.
     */
    public String registryKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registryKey = ActivityTracker.getInstance().register(getClass().getName(), this);

        // requestWindowFeature must run before content is set, so subclasses call super.onCreate
        // before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (SdkConfig.fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Any orientation value other than landscape locks the screen to portrait.
        if (SdkConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityTracker.getInstance().unregister(registryKey);
    }
}
