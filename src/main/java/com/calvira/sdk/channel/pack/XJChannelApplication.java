package com.calvira.sdk.channel.pack;

import com.calvira.sdk.ChannelManager;
import com.quicksdk.QuickSdkApplication;
import com.selsalio.game.PlatManager;

/** 渠道包 Application。 */
public class XJChannelApplication extends QuickSdkApplication {

    /**
     * The channel's notifiers are bound before anything else runs; then the game starts as its
     * own Application would.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ChannelManager.getInstance().onAppCreate(this);
        PlatManager.AppOnCreate(this);
    }
}
