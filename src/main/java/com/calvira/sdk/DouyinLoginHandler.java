package com.calvira.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.calvira.sdk.base.login.IThirdLogin;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.util.common.FileUtil;

/**
 * Douyin (抖音) login: enabled when the app carries its Douyin client key (manifest meta-data
 * "dyClientKey"); the sign-in gives an authorization code that the platform server exchanges
 * for the third-party id.
 */
public class DouyinLoginHandler extends ThirdPartyLoginProvider {

    private String appId;

    public DouyinLoginHandler(LoginType loginType) {
        super(loginType);
    }

    @Override
    public void initialize(Context context, Config config) {
        appId = FileUtil.getMetaByKey(context, "dyClientKey");
        super.initialize(context, config);
    }

    @Override
    public boolean isEnableStart() {
        return !TextUtils.isEmpty(appId);
    }

    @Override
    protected IThirdLogin createThirdLogin(Context context, Config config) {
        return new ThirdSignInClient("Douyin", appId, "user_info", false);
    }
}
