package com.calvira.sdk;

import android.content.Context;
import android.content.Intent;

import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.function.login.page.BaseLoginActivity;

/**
 * Login entry that opens RegisterFragment with the user's login name and area code. It is enabled
 * only when phoneLoginStatus is exactly "100", and a missing config disables it. Its signIn does
 * nothing and returns false.
 */
public class PhoneLoginType extends BaseLoginFunction {

    public PhoneLoginType(LoginType loginType) {
        super(loginType);
    }

    @Override
    public void initialize(Context context, Config config) {
    }

    @Override
    public void launchLogin(BaseLoginActivity activity, UserInfo userInfo) {
        this.activity = activity;
        RegisterFragment.newInstance(userInfo.getLoginName(), userInfo.getAreaCode()).showDialog(this.activity.getFragmentManager());

    }

    @Override
    public boolean isEnableStart() {
        if (SdkConfig.config == null)
            return false;
        return "100".equals(SdkConfig.config.phoneLoginStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean signIn(BaseLoginActivity baseLoginActivity, UserInfo userInfo) {
        return false;
    }
}
