/*
 * Base for login providers that hand off to an IThirdLogin client, which the subclass builds in
 * createThirdLogin. initialize creates the client and registers the one callback it uses; signIn
 * and launchLogin store the activity and pass control to the client. On success the callback
 * either swaps an authorization code for a third-party id in fetchThirdUserInfo or goes straight
 * to onThirdLoginSuccess, and both paths end in loginToServer, which reports success with the
 * stored activity. Failures and cancels are cached with putCache under the matching
 * LoginResultType.
 */
package com.calvira.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.base.login.IThirdLogin;
import com.calvira.sdk.base.login.XJThirdPartLoginCallback;
import com.calvira.sdk.base.login.XJUserInfo;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginResultType;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.login.page.BaseLoginActivity;
import com.calvira.sdk.http.request.login.third.GetThirdUserInfoRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.util.common.DataTransformUtil;
import com.calvira.sdk.util.common.DateUtil;

import java.security.SecureRandom;
import java.util.Date;

public abstract class ThirdPartyLoginProvider extends BaseLoginFunction {

    /**
     * Called only from initialize, and only when isEnableStart is true. An exception thrown here
     * is logged and leaves thirdLogin null.
     */
    protected abstract IThirdLogin createThirdLogin(Context context, Config config);

    private IThirdLogin thirdLogin;
    /**
     * getClass gives the concrete subclass, so each provider logs under its own name.
     */
    private String TAG = getClass().getSimpleName();

    public ThirdPartyLoginProvider(LoginType loginType) {
        super(loginType);
    }

    // 日志中不输出凭证原文
    private static String mask(String value) {
        // Null and empty give "", and any other value gives "***", so logs show only whether a
        // value was present.
        return TextUtils.isEmpty(value) ? "" : "***";
    }

    /**
     * Reached when the client returned a token, or returned neither a token nor a code. The type
     * id is the login type as a decimal string.
     */
    protected void onThirdLoginSuccess(XJUserInfo xjUserInfo) {
        AppLogger.getDefault().info("开始doChannelLoginSuc 登录");
        AppLogger.getLogger(false).info("token:" + mask(xjUserInfo.token) + "    code:" + mask(xjUserInfo.code));
        final UserInfo userInfo = new UserInfo(xjUserInfo);
        userInfo.setTypeId(loginType.getLoginType() + "");
        loginToServer(userInfo);
    }

    /**
     * 根据code 获取三方id，然后登录到服务端
     */
    protected void fetchThirdUserInfo(final XJUserInfo xjUserInfo) {
        AppLogger.getDefault().info("开始doGetUserInfoForCode 登录");

        final UserInfo userInfo = new UserInfo(xjUserInfo);
        userInfo.setTypeId(loginType.getLoginType() + "");

        String timestamp = DateUtil.getFormatDateTime(new Date(), "yyyyMMddHHmmss") + "";
        String firstChar = DataTransformUtil.getRandomCharacter() + "";
        String secondChar = DataTransformUtil.getRandomCharacter() + "";
        String thirdChar = DataTransformUtil.getRandomCharacter() + "";
        // The name is three random characters in upper case followed by the timestamp from index
        // 7: the second digit of the day, then hour, minute and second, ten characters in all.
        String loginName = (firstChar + secondChar + thirdChar).toUpperCase() + timestamp.substring(7);
        // The password is a random non-negative long from SecureRandom as a decimal string.
        final String password = String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);
        // The placeholder name and the generated credentials are set before the request, and this
        // same object goes to loginToServer on success.
        userInfo.showName = "登录中";
        userInfo.setLoginName(loginName);
        userInfo.setLoginPwd(password);
        GetThirdUserInfoRequest getUserInfoRequest = new GetThirdUserInfoRequest();
        getUserInfoRequest.setCode(xjUserInfo.code);
        getUserInfoRequest.setTypeId(loginType.getLoginType() + "");
        AppLogger.getDefault().debug("微信授权成功，根据code 获取微信三方id");
        requestManager.execute(ApiCalls.fetchThirdUserInfo(getUserInfoRequest), new HttpClient.ResponseCallback<DataResponse<UserInfo>>() {
            @Override
            public void onSuccess(DataResponse<UserInfo> dataResponse) {
                UserInfo data = dataResponse.data;
                // A response without data leaves thirdpartyNo as the UserInfo constructor set it,
                // and login still goes ahead.
                if (data != null) {
                    userInfo.setThirdpartyNo(data.getThirdpartyNo());
                }
                loginToServer(userInfo);
                AppLogger.getDefault().debug("微信三方id 获取成功=>登录到服务端接口");
            }

            @Override
            public void onFailure(XJNetworkException exception) {
                // On failure login stops here, and the exception is cached as a fail result.
                putCache(LoginResultType.LOGIN_RESULT_TYPE_FAIL.getResultType() + "", exception);
                AppLogger.getDefault().debug("微信三方id 获取失败：" + exception.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing when initialize made no client.
        if (thirdLogin != null) {
            thirdLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thirdLogin != null) {
            thirdLogin.onDestroy();
        }
    }

    protected void loginToServer(UserInfo userInfo) {
        notifyLoginSuccess(activity, userInfo);
    }

    /**
     * Does nothing without a client; otherwise it registers the one callback through which every
     * client result arrives.
     */
    private void initThirdLogin() {
        if (thirdLogin == null) {
            return;
        }
        thirdLogin.init(new XJThirdPartLoginCallback() {
            @Override
            public void onSuccess(XJUserInfo xjUserInfo) {
                EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
                        "第三方登录回调成功", "login_third_suc", "token = " + mask(xjUserInfo.token) + " , code = " + mask(xjUserInfo.code));
                AppLogger.getDefault().info("获取到三方登录信息：" + mask(xjUserInfo.token));
                // Only results with a code and no token need the server exchange. Results with a
                // token, or with neither value, go straight to onThirdLoginSuccess.
                if (TextUtils.isEmpty(xjUserInfo.token) && !TextUtils.isEmpty(xjUserInfo.code)) {
                    fetchThirdUserInfo(xjUserInfo);
                } else {
                    onThirdLoginSuccess(xjUserInfo);
                }
            }

            @Override
            public void onBindSuc(XJUserInfo xjUserInfo) {
                // ignored
            }

            @Override
            public void onFailure(XJBaseException exception) {
                EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
                        "第三方登录回调失败", "login_third_fail", "e = " + exception);
                putCache(LoginResultType.LOGIN_RESULT_TYPE_FAIL.getResultType() + "", exception);
            }

            @Override
            public void onCancel() {
                EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
                        "第三方登录回调取消", "login_third_cancel", "");
                // A cancel is cached like a failure, with an empty string where the exception
                // would be.
                putCache(LoginResultType.LOGIN_RESULT_TYPE_CANCEL.getResultType() + "", "");
            }
        });
    }

    @Override
    public void initialize(Context context, Config config) {
        // A disabled provider never creates a client, so signIn returns false and the
        // other hooks do nothing.
        if (!isEnableStart()) {
            return;
        }
        try {
            thirdLogin = createThirdLogin(context, config);
            initThirdLogin();
        } catch (Exception e) {
            AppLogger.getDefault().errorFormat(TAG, "第三方登录 [{0}]", e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean signIn(BaseLoginActivity activity, UserInfo userInfo) {
        // The activity must be stored before thirdLogin.signIn, because loginToServer later passes
        // it to notifyLoginSuccess.
        this.activity = activity;
        if (thirdLogin != null) {
            return thirdLogin.signIn(activity);
        }
        return false;
    }

    @Override
    public void launchLogin(BaseLoginActivity activity, UserInfo userInfo) {
        // Unlike signIn, this returns nothing and calls registerOrBinding. The activity is stored
        // the same way, so a later success can use it.
        this.activity = activity;
        if (thirdLogin != null) {
            thirdLogin.registerOrBinding();
        }
    }
}
