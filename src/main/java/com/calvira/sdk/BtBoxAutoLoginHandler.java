/*
 * Login handler that signs in silently with a token read from a content provider whose URI ends in
 * the SDK's system id. It is enabled only when the loaded config's btBoxAutoLoginStatus is "100".
 * signIn takes the provider cursor's extras bundle and, when it holds a token, builds a UserInfo
 * and reports success through notifyLoginSuccess. Initialization, launchLogin and activity results
 * do nothing here.
 */
package com.calvira.sdk;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.function.login.page.BaseLoginActivity;
import com.calvira.sdk.util.common.StringUtils;

public class BtBoxAutoLoginHandler extends BaseLoginFunction{
    public BtBoxAutoLoginHandler(LoginType loginType) {
        super(loginType);
    }

    @Override
    public void initialize(Context context, Config config) {

    }

    @Override
    public boolean isEnableStart() {
        // Only the exact string "100" enables it; a null or any other status leaves the handler
        // off.
        return "100".equals(SdkConfig.config.btBoxAutoLoginStatus);
    }

    @Override
    public void launchLogin(BaseLoginActivity loginActivity, UserInfo userInfo) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean signIn(BaseLoginActivity loginActivity, UserInfo userInfo) {
        try {
            // The data comes from the cursor's extras bundle, not its rows, so the query passes no
            // projection or selection and the cursor is closed as soon as the bundle is taken.
            Cursor cursor = loginActivity.getContentResolver().query(Uri.parse("content://btbox_develop/userinfo_" + SdkConfig.systemId),
                    null, null, null, null);
            if (cursor != null) {
                Bundle mBundle = cursor.getExtras();
                cursor.close();
                if (mBundle != null) {
                    String token = mBundle.getString("token");
                    String loginName = mBundle.getString("loginName");
                    String newBindMobileNo = mBundle.getString("bindMobileNo");
                    AppLogger.getLogger(false).warn("loginName =" + loginName + ",bindMobileNo =" + newBindMobileNo);
                    // Only the token is checked, so a successful login may still carry a null
                    // loginName or bindMobileNo; a null or empty token ends in false.
                    if (!StringUtils.isNull(token)) {
                        UserInfo quickUserInfo = new UserInfo();
                        quickUserInfo.setToken(token);
                        quickUserInfo.setLoginName(loginName);
                        quickUserInfo.setNewBindMobileNo(newBindMobileNo);
                        // The type id is the BtBox login type's number, turned into a string by
                        // concatenating it onto an empty string.
                        quickUserInfo.setTypeId("" + LoginType.BtBox.getLoginType());
                        notifyLoginSuccess(loginActivity, quickUserInfo);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the method falls through to return false.
            e.printStackTrace();
        }
        return false;
    }
}
