package com.calvira.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.calvira.sdk.base.login.IThirdLogin;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.util.common.FileUtil;

/**
 * TapTap login: enabled when the app carries its TapTap client id (manifest meta-data
 * "tapClientId"); the sign-in gives an access token with the player's open id.
 */
public class TapTapLoginHandler extends ThirdPartyLoginProvider {

    private String appId;

    public TapTapLoginHandler(LoginType loginType) {
        super(loginType);
    }

    @Override
    public void initialize(Context context, Config config) {
        appId = FileUtil.getMetaByKey(context, "tapClientId");
        super.initialize(context, config);
    }

    @Override
    public boolean isEnableStart() {
        return !TextUtils.isEmpty(appId);
    }

    @Override
    protected IThirdLogin createThirdLogin(Context context, Config config) {
        return new ThirdSignInClient("TapTap", appId, "public_profile", true);
    }
}
