package com.calvira.sdk.channel.pack;

import com.quicksdk.QuickSdkApplication;

/** 渠道包 Application。 */
public class XJChannelApplication extends QuickSdkApplication {
}
