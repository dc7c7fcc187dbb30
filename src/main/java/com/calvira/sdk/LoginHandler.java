package com.calvira.sdk;

import android.content.Context;
import android.content.Intent;

import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.function.login.page.BaseLoginActivity;

/**
 * One way of logging in (auto, account, phone, third party, ...), registered by LoginManager
 * under its LoginType.
 */
public interface LoginHandler {

    void initialize(Context context, Config config);

    /** Whether the platform config allows this way of logging in. */
    boolean isEnableStart();

    /** Starts this way of logging in from the page; true when a login is now under way. */
    boolean signIn(BaseLoginActivity activity, UserInfo userInfo);

    /** Continues with a user the page already has (e.g. registering a generated name). */
    void launchLogin(BaseLoginActivity activity, UserInfo userInfo);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    /** Returns the handler to its idle state. */
    void restartFromFlag(boolean fromActivity);
}
