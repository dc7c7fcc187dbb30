/*
 * Base for each login method. It holds the login type and an HTTP client, and hands results,
 * successful logins and register requests to the login flow or session instead of handling them
 * itself. Subclasses call notifyLoginSuccess, doRegister or putCache. onDestroy releases the
 * client and sets it to null, so requests must not use it after that.
 */
package com.calvira.sdk;

import com.calvira.sdk.base.XJBaseFunction;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.function.login.LoginFlow;
import com.calvira.sdk.function.login.LoginSession;
import com.calvira.sdk.function.login.page.BaseLoginActivity;
import com.calvira.sdk.http.request.login.RegisterRequest;

public abstract class BaseLoginFunction extends XJBaseFunction implements LoginHandler {

    protected LoginType loginType;
    /**
     * 用于请求
     */
    protected HttpClient requestManager = new HttpClient();

    protected BaseLoginActivity activity;

    public BaseLoginFunction(LoginType loginType) {
        this.loginType = loginType;
    }

    /**
     * Empty by default; subclasses that need a restart override it.
     */
    @Override
    public void restartFromFlag(boolean isSilence) {

    }

    /**
     * 登陆成功回调
     */
    protected void notifyLoginSuccess(BaseLoginActivity activity, UserInfo response) {
        // If LoginSession gives no flow for this activity, the login result is dropped without
        // notice.
        LoginFlow flow = LoginSession.loginAndGetHandler(activity);
        if (flow != null) {
            flow.onServerLogin(response);
        }
    }

    /**
     * 销毁接口
     */
    @Override
    public void onDestroy() {
        if (requestManager != null) {
            requestManager.release();
            requestManager = null;
        }
    }

    /**
     * 将结果传给登陆处理类处理
     */
    protected void putCache(String key, Object data) {
        // Without a session the result is dropped; with one, it goes to the session's login
        // handler under the given key.
        LoginSession loginSession = LoginSession.getInstance();
        if (loginSession == null) {
            return;
        }
        loginSession.getLoginHandler().dispatchLoginResult(key, data);
    }

    /**
     * 将注册请求传给登陆处理类处理
     */
    protected void doRegister(BaseLoginActivity activity, RegisterRequest registerRequest) {
        // Like notifyLoginSuccess, a register request is dropped when no flow is returned for the
        // activity.
        LoginFlow flow = LoginSession.loginAndGetHandler(activity);
        if (flow != null) {
            flow.submitRegister(registerRequest);
        }
    }
}
