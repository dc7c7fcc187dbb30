/*
 * Login handler for accounts without a phone number, enabled when the config is loaded and its
 * noPhoneLoginStatus is "100". launchLogin opens a registration dialog prefilled with the user's
 * login name, and signIn opens the normal login page. Both store the activity in the inherited
 * activity field.
 */
package com.calvira.sdk;

import android.content.Context;
import android.content.Intent;

import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.function.login.page.BaseLoginActivity;
import com.calvira.sdk.function.login.page.NormalUserLoginActivity;

public class NoPhoneLoginHandler extends BaseLoginFunction {
    public NoPhoneLoginHandler(LoginType loginType) {
        super(loginType);
    }

    @Override
    public void initialize(Context context, Config config) {
    }

    @Override
    public boolean isEnableStart() {
        Config config = SdkConfig.config;
        // A config that is not yet loaded counts as disabled rather than throwing.
        if(config == null){
            return false;
        }
        return "100".equals(config.noPhoneLoginStatus);
    }

    @Override
    public void launchLogin(BaseLoginActivity loginActivity, final UserInfo userInfo) {
        this.activity = loginActivity;
        // userInfo must be non-null; its login name prefills the dialog shown on the activity's
        // fragment manager.
        RegisterFragment2.newInstance(userInfo.getLoginName()).showDialog(loginActivity.getFragmentManager());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean signIn(BaseLoginActivity loginActivity, UserInfo userInfo) {
        this.activity = loginActivity;
        loginActivity.startActivity(NormalUserLoginActivity.createIntent(loginActivity, userInfo));
        // Returns false after only starting the login page, so no sign-in is reported from this
        // call.
        return false;
    }
}
