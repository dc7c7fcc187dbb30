package com.calvira.sdk;

import android.app.Activity;
import android.content.Intent;

import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.base.login.IThirdLogin;
import com.calvira.sdk.base.login.XJThirdPartLoginCallback;
import com.calvira.sdk.base.login.XJUserInfo;
import com.calvira.stub.signin.SignInSdk;

/**
 * IThirdLogin client over a third-party sign-in SDK: it asks the SDK to authorize this app and
 * hands back what the SDK grants, either a code the platform server exchanges for the
 * third-party id, or an access token with the open id.
 */
public class ThirdSignInClient implements IThirdLogin {

    private final String platform;
    private final String appId;
    private final String scope;
    private final boolean tokenGrant;
    private XJThirdPartLoginCallback callback;

    public ThirdSignInClient(String platform, String appId, String scope, boolean tokenGrant) {
        this.platform = platform;
        this.appId = appId;
        this.scope = scope;
        this.tokenGrant = tokenGrant;
    }

    @Override
    public void init(XJThirdPartLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean signIn(Activity activity) {
        return SignInSdk.authorize(activity, platform, appId, scope, tokenGrant, new SignInSdk.Listener() {
            @Override
            public void onAuthorized(SignInSdk.Grant grant) {
                if (callback == null) {
                    return;
                }
                XJUserInfo userInfo = new XJUserInfo();
                userInfo.code = grant.code;
                userInfo.token = grant.accessToken;
                userInfo.thirdPartyNo = grant.openId;
                userInfo.nickName = grant.nickName;
                callback.onSuccess(userInfo);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFailure(new XJBaseException(code, message));
                }
            }
        });
    }

    /**
     * These platforms have no separate register or bind step.
     */
    @Override
    public void registerOrBinding() {
    }

    /**
     * The SDK answers through its listener, not through activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        callback = null;
    }
}
