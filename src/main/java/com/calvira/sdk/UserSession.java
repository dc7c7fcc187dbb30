/*
 * Static holder for the current user and visitor info, kept in two shared static fields. It also
 * offers helpers that choose a display or contact string from a UserInfo and build a trimmed copy
 * of a user. That copy carries the login fields plus a JSON form of its WxInfo values.
 */
package com.calvira.sdk;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.VisitorUserInfo;
import com.calvira.sdk.entity.WxInfo;
import com.calvira.sdk.function.login.LoginSession;
import com.calvira.sdk.util.common.CheckUtil;

/**
 * User state helper.
 */

public abstract class UserSession {

    private static UserInfo userInfo;
    private static VisitorUserInfo visitorInfo;

    /**
     * Empty input, no cached user, or a cached user with an empty login name all count as a match.
     * Only a non-empty cached login name that differs from the input returns false, and the
     * comparison is exact and case-sensitive.
     */
    public static boolean isLoginNameMatch(String input) {
        if (TextUtils.isEmpty(input)) return true;

        UserInfo cached = getCachedUser();
        if (cached != null && !TextUtils.isEmpty(cached.getLoginName())) {
            return input.equals(cached.getLoginName());
        }
        return true;
    }

    public static VisitorUserInfo getVisitorInfo() {
        return visitorInfo;
    }

    /**
     * Falls back to LoginSession.currentUserInfo when nothing was set here. getCachedUser, by
     * contrast, returns only the local field.
     */
    public static UserInfo getCurrentUser() {
        if (userInfo != null) return userInfo;
        return LoginSession.currentUserInfo();
    }

    public static boolean hasUserInfo() {
        return userInfo != null;
    }

    /**
     * Clears both fields, so later getCurrentUser calls read from LoginSession instead.
     */
    public static void clearUser() {
        userInfo = null;
        visitorInfo = null;
    }

    /**
     * Returns the first value that CheckUtil.checkNull does not flag, in the order showName, new
     * bound mobile, input mobile, input email. If none passes, it returns the login name without
     * checking it. For example, with no showName but a new bound mobile, that number is returned.
     * user is dereferenced directly, so a null argument throws NullPointerException.
     */
    public static String getDisplayName(UserInfo user) {
        if (!CheckUtil.checkNull(user.showName)) return user.showName;
        if (!CheckUtil.checkNull(user.getNewBindMobileNo())) return user.getNewBindMobileNo();
        if (!CheckUtil.checkNull(user.getInputMobileNo())) return user.getInputMobileNo();
        if (!CheckUtil.checkNull(user.getInputBindEmail())) return user.getInputBindEmail();
        return user.getLoginName();
    }

    private static WxInfo toWxInfo(UserInfo user) {
        WxInfo info = new WxInfo();
        info.setSex(user.getSex());
        info.setCity(user.getCity());
        info.setCountry(user.getCountry());
        info.setProvince(user.getProvince());
        info.setHeadImg(user.getHeadImg());
        info.setNickName(user.getWxNickName());
        info.setOpenId(user.getOpenId());
        info.setSessionKey(user.getSessionKey());
        info.setUnionId(user.getUnionId());
        return info;
    }

    public static void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static UserInfo getCachedUser() {
        return userInfo;
    }

    /**
     * A null source yields an empty new UserInfo rather than null. The type id is stored through
     * setLoginType.
     */
    public static UserInfo copyLoginInfo(UserInfo source) {
        UserInfo copy = new UserInfo();
        if (source != null) {
            copy.setUserNo(source.getUserNo());
            copy.setLoginName(source.getLoginName());
            copy.setToken(source.getToken());
            copy.setLoginType(source.getTypeId());
            copy.setIsRegister(source.getIsRegister());
            copy.setAge(source.getAge());
            WxInfo wx = toWxInfo(source);
            // The WxInfo built from the source is serialized with Gson and stored as the copy's
            // extra string.
            copy.setExtra(new Gson().toJson(wx));
        }
        return copy;
    }

    /**
     * Uses the same fallback order as getDisplayName but without showName and the new bound
     * mobile, so the result starts at the input mobile.
     */
    public static String getContactAccount(UserInfo user) {
        if (!CheckUtil.checkNull(user.getInputMobileNo())) return user.getInputMobileNo();
        if (!CheckUtil.checkNull(user.getInputBindEmail())) return user.getInputBindEmail();
        return user.getLoginName();
    }
}
