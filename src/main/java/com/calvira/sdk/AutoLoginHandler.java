/*
 * Login strategy that signs in from a user already known and shows no screen of its own. That user
 * is either the one passed in or the one loaded from the local cache through UserSessionManager.
 * When neither exists, it records the miss with EventReporter and returns false. Otherwise it
 * resets loginType from the user's type id and hands the user to notifyLoginSuccess. initialize,
 * onActivityResult and launchLogin do nothing.
 */
package com.calvira.sdk;

import android.content.Context;
import android.content.Intent;

import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.function.login.page.BaseLoginActivity;

/**
 * Auto Login strategy implementation.
 *
 */

public class AutoLoginHandler extends BaseLoginFunction {

    public AutoLoginHandler(LoginType loginType) {
        super(loginType);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean signIn(BaseLoginActivity activity, UserInfo existingUser) {
        // The activity is kept in the field even on the path that returns false.
        this.activity = activity;
        UserInfo loginInfo = existingUser != null ? existingUser
                : UserSessionManager.getInstance().loadCachedUser(activity, true);
        if (loginInfo == null) {
            AppLogger.getDefault().log("本地没有登录记录，无法自动登录");
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "本地无登录记录无法自动登录","login_auto_no_local", "");
            return false;
        }
        // getTypeId must hold a decimal integer string. Integer.parseInt throws
        // NumberFormatException on null or non-numeric text, and nothing in this method catches
        // it.
        loginType = LoginType.getLoginTypeForType(Integer.parseInt(loginInfo.getTypeId()));
        AppLogger.getDefault().debug("自动登录调用服务端login");
        notifyLoginSuccess(activity, loginInfo);
        return true;
    }

    @Override
    public boolean isEnableStart() {
        return true;
    }

    @Override
    public void initialize(Context context, Config config) {

    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    @Override
    public void launchLogin(BaseLoginActivity activity, UserInfo userInfo) {
    }
}
