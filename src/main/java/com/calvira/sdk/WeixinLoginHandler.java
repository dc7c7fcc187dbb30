package com.calvira.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.calvira.sdk.base.login.IThirdLogin;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.util.common.FileUtil;

/**
 * WeChat (微信) login: enabled when the app carries its WeChat app id (manifest meta-data
 * "wxAppId"); the sign-in gives an authorization code that the platform server exchanges for
 * the third-party id.
 */
public class WeixinLoginHandler extends ThirdPartyLoginProvider {

    private String appId;

    public WeixinLoginHandler(LoginType loginType) {
        super(loginType);
    }

    @Override
    public void initialize(Context context, Config config) {
        appId = FileUtil.getMetaByKey(context, "wxAppId");
        super.initialize(context, config);
    }

    @Override
    public boolean isEnableStart() {
        return !TextUtils.isEmpty(appId);
    }

    @Override
    protected IThirdLogin createThirdLogin(Context context, Config config) {
        return new ThirdSignInClient("WeChat", appId, "snsapi_userinfo", false);
    }
}
