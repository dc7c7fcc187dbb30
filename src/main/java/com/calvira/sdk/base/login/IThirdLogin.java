package com.calvira.sdk.base.login;

import android.app.Activity;
import android.content.Intent;

/**
 * A third-party sign-in client (WeChat, TapTap, Douyin ...).
 */
public interface IThirdLogin {
    /**
     * Sets the callback that receives every sign-in result.
     */
    void init(XJThirdPartLoginCallback callback);

    /**
     * Starts the sign-in; returns whether it was started.
     */
    boolean signIn(Activity activity);

    void registerOrBinding();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
