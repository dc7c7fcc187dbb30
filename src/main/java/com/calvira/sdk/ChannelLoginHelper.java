/*
 * Finishes a login that a channel vendor has already performed. login turns the vendor's
 * XJUserInfo into a UserInfo with a generated local login name and password, optionally asks the
 * server for the third-party number first, and then passes the result to the LoginFlow held by
 * LoginSession. A LoginSession must already exist; without one the flow stops and only the failure
 * callback fires. The LoginCallBack is invoked only on failures; this class never calls it on
 * success.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.calvira.sdk.EventReporter.InstanceHolder;
import com.calvira.sdk.base.login.XJUserInfo;
import com.calvira.sdk.callback.LoginCallBack;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.login.LoginFlow;
import com.calvira.sdk.function.login.LoginSession;
import com.calvira.sdk.function.login.page.BaseLoginActivity;
import com.calvira.sdk.http.request.login.third.GetThirdUserInfoRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.util.common.DataTransformUtil;
import com.calvira.sdk.util.common.DateUtil;

import java.security.SecureRandom;
import java.util.Date;

/**
 * 渠道补登录助手。
 */
public final class ChannelLoginHelper {

    /**
     * 完成补登录流程。
     *
     * @param activity 当前 Activity
     * @param info     厂商登录成功后透传的 [XJUserInfo]
     * @param callBack SDK 登录回调（可传 null）
     */
    public void login(Activity activity, XJUserInfo info, LoginCallBack callBack) {
        // A null info returns without calling the callback at all.
        if (info == null) return;

        if (!LoginSession.hasSession()) {
            AppLogger.getDefault().warn("ChannelPackBridge", "loginToServer: Session 未创建，跳过");
            if (callBack != null) callBack.onLoginFail();
            return;
        }

        UserInfo userInfo = buildUserInfo(info);

        // When needResolveThirdPartyNo is true, completion waits for the server lookup; otherwise
        // it completes synchronously.
        if (info.needResolveThirdPartyNo()) {
            resolveThirdPartyId(activity, userInfo, info, callBack);
        } else {
            completeLogin(activity, userInfo);
        }
    }

    /**
     * Looks up the third-party number from the vendor code and type id, then completes the login.
     */
    private void resolveThirdPartyId(
            final Activity activity,
            final UserInfo userInfo,
            final XJUserInfo info,
            final LoginCallBack callBack) {

        GetThirdUserInfoRequest request = new GetThirdUserInfoRequest();
        request.setCode(info.resolveThirdPartyCode());
        request.setTypeId(userInfo.getTypeId());
        HttpClient.getInstance().execute(
                ApiCalls.fetchThirdUserInfo(request),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        DataResponse response = (DataResponse) data;
                        // A response without data still completes the login, keeping whatever
                        // third-party number buildUserInfo set.
                        if (response != null && response.data != null) {
                            userInfo.setThirdpartyNo(((UserInfo) response.data).getThirdpartyNo());
                        }
                        completeLogin(activity, userInfo);
                    }

                    @Override
                    public void onFailure(XJNetworkException exception) {
                        // On failure the login is abandoned: the callback gets onLoginFail and the
                        // error is tracked.
                        if (callBack != null) callBack.onLoginFail();
                        InstanceHolder.getInstance().trackLogin(
                                EventReporter.ActionType.ACTION_TYPE_CALLBACK,
                                "渠道登录-获取三方id失败",
                                "channel_third_id_fail",
                                exception != null ? exception.getMessage() : "");
                    }
                }
        );
    }

    /**
     * Only a BaseLoginActivity replaces the session's activity; if the session has no LoginFlow,
     * nothing is submitted.
     */
    private void completeLogin(Activity activity, UserInfo userInfo) {
        // 更新 Session 中的 Activity
        if (activity instanceof BaseLoginActivity) {
            LoginSession.setLoginActivity((BaseLoginActivity) activity);
        }
        LoginFlow handler = LoginSession.getHandler();
        if (handler != null) {
            handler.submitServerLogin(userInfo, false);
        }
    }

    /**
     * Copies the type id, third-party number and credentials from the vendor info; the token wins
     * over the code, and showName falls back to a placeholder when no nickname is given.
     */
    private UserInfo buildUserInfo(XJUserInfo info) {
        UserInfo userInfo = new UserInfo();
        userInfo.setTypeId(String.valueOf(info.typeId));
        if (!TextUtils.isEmpty(info.thirdPartyNo)) {
            userInfo.setThirdpartyNo(info.thirdPartyNo);
        }
        if (!TextUtils.isEmpty(info.token)) {
            userInfo.setToken(info.token);
        } else if (!TextUtils.isEmpty(info.code)) {
            userInfo.setToken(info.code);
        }
        userInfo.showName = TextUtils.isEmpty(info.nickName) ? "登录中" : info.nickName;

        // 生成本地登录名/密码
        String dateStr = DateUtil.getFormatDateTime(new Date(), "yyyyMMddHHmmss");
        String loginName = ""
                + DataTransformUtil.getRandomCharacter()
                + DataTransformUtil.getRandomCharacter()
                + DataTransformUtil.getRandomCharacter();
        // The date string is 14 characters, so substring(7) keeps the day's second digit plus
        // HHmmss (7 digits); with 3 letters the name is 10 characters long.
        loginName = loginName.toUpperCase() + dateStr.substring(7);
        userInfo.setLoginName(loginName);
        // The password is a random non-negative long from SecureRandom as a decimal string.
        userInfo.setLoginPwd(String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE));
        return userInfo;
    }
}
