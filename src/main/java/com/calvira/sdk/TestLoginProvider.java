/*
 * Login provider that opens TestNormalUserLoginActivity for the given user instead of using a
 * third-party client. It is enabled only when SdkConfig.config exists and its
 * accountInvestigationStatus equals 100. initialize, onActivityResult and launchLogin do nothing,
 * and onDestroy only calls super.
 */
package com.calvira.sdk;

import android.content.Context;
import android.content.Intent;

import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.function.login.page.BaseLoginActivity;
import com.calvira.sdk.function.login.page.TestNormalUserLoginActivity;

public class TestLoginProvider extends BaseLoginFunction {
    public TestLoginProvider(LoginType loginType) {
        super(loginType);
    }


    @Override
    public boolean isEnableStart() {
        Config config = SdkConfig.config;
        if(config == null){
            return false;
        }
        return config.accountInvestigationStatus == 100;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void initialize(Context context, Config config) {

    }

    @Override
    public boolean signIn(BaseLoginActivity activity, UserInfo userInfo) {
        this.activity = activity;
        activity.startActivity(TestNormalUserLoginActivity.createIntent(activity, userInfo));
        // Returns false even though the page was started. The activity is kept in the inherited
        // field.
        return false;
    }

    @Override
    public void launchLogin(BaseLoginActivity activity, UserInfo userInfo) {

    }
}
