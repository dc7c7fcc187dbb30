package com.selsalio.game;

import android.app.Application;

/**
 * The game's Application: starts the platform SDK before any activity runs.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PlatManager.AppOnCreate(this);
    }
}
