package com.calvira.sdk.channel.quicksdk;

import com.calvira.sdk.base.login.XJUserInfo;

/** A QuickSDK channel account as the platform login takes it. */
public final class QuickSdkChannelUser {

    /** The platform's login type of a QuickSDK channel account. */
    public static final int LOGIN_TYPE = 23;

    private QuickSdkChannelUser() {
    }

    static XJUserInfo newChannelUser() {
        XJUserInfo user = new XJUserInfo();
        user.typeId = LOGIN_TYPE;
        return user;
    }
}
