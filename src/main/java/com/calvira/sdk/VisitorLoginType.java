/*
 * Implements the visitor login option, which is enabled only when the loaded config's visitor
 * status is "100". signIn reuses a cached user by marking it as a normal-type visitor and
 * reporting success. With no cached user, it builds a register request with a generated name and a
 * random numeric password and passes it to doRegister.
 */
package com.calvira.sdk;

import android.content.Context;
import android.content.Intent;

import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.function.login.page.BaseLoginActivity;
import com.calvira.sdk.http.request.login.RegisterRequest;
import com.calvira.sdk.util.common.DataTransformUtil;
import com.calvira.sdk.util.common.DateUtil;

import java.security.SecureRandom;
import java.util.Date;

/**
 * 游客登录
 *
 */
public class VisitorLoginType extends BaseLoginFunction {

    public VisitorLoginType(LoginType loginType) {
        super(loginType);
    }

    @Override
    public boolean isEnableStart() {
        // A missing config turns visitor login off instead of reading a null field.
        if (SdkConfig.config == null) {
            return false;
        } else {
            return "100".equals(SdkConfig.config.visitorLoginStatus);
        }
    }

    @Override
    public void initialize(Context context, Config config) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean signIn(BaseLoginActivity loginActivity, UserInfo userInfo) {
        this.activity = loginActivity;

        // A stored session decides whether to reuse that user or register a new visitor.
        UserInfo cachedUserInfo = UserSessionManager.getInstance().getUserInfo();

        if (cachedUserInfo == null) {
            RegisterRequest request = buildVisitorRequest();
            this.doRegister(loginActivity, request);
        } else {
            cachedUserInfo.setTypeId(LoginType.NORMAL.getLoginType() + "");
            cachedUserInfo.setVisitor("100");

            this.notifyLoginSuccess(loginActivity, cachedUserInfo);
        }

        // Both paths return false, and the outcome is reported through doRegister or
        // notifyLoginSuccess.
        return false;
    }

    @Override
    public void launchLogin(BaseLoginActivity loginActivity, UserInfo userInfo) {

    }

    private RegisterRequest buildVisitorRequest() {
        Date date = new Date();
        // The 14-character pattern puts the day in positions 6 and 7, so substring(7) keeps the
        // day's second digit plus HHmmss, 7 digits in all.
        String timestamp = DateUtil.getFormatDateTime(date,"yyyyMMddHHmmss");

        StringBuilder name = new StringBuilder();
        name.append(DataTransformUtil.getRandomCharacter());
        name.append(DataTransformUtil.getRandomCharacter());
        name.append(DataTransformUtil.getRandomCharacter());

        // Only the random prefix is upper-cased, and the 7 timestamp digits follow it.
        name = new StringBuilder(name.toString().toUpperCase());
        name.append(timestamp.substring(7));

        // The length equals the digit count of the current time in milliseconds, which is 13 on
        // present clocks.
        String password = randomDigits(String.valueOf(System.currentTimeMillis()).length());

        RegisterRequest request = new RegisterRequest();
        request.setMessage("visitor login");

        request.setTypeId(LoginType.NORMAL.getLoginType());
        request.setBindMobileNo("");
        request.setLoginPwd(password);
        // The same generated password is set as both the login password and the Yw password.
        request.setYwPwd(password);
        request.setVisitor("100");
        request.setLoginName(name.toString());
        request.setTypeId(LoginType.NORMAL.getLoginType());

        return request;
    }

    /**
     * Each of the length positions gets a uniform digit from 0 to 9, so leading zeros can occur,
     * and a length of 0 gives an empty string.
     */
    private static String randomDigits(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder digits = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }
}
