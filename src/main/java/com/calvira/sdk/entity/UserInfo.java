/*
 * Holds one platform user. Its public and private fields are filled by Gson from the server's
 * login answer or set by the login pages, and plain getters and setters expose them. It is
 * Serializable so it can ride in an intent, and it answers IUserInfo with its user number and
 * login name. A second constructor copies a third-party login's fields from an XJUserInfo, and a
 * few checks derive flags from the registration code, the bound phone and the remote-code result.
 */
package com.calvira.sdk.entity;

import com.calvira.sdk.base.entity.IUserInfo;
import com.calvira.sdk.base.login.XJUserInfo;

import java.io.Serializable;

/**
 * The platform user: what the server answers on login (parsed with Gson) plus what the login
 * pages fill in locally. It travels between pages as an intent extra.
 */
public class UserInfo implements Serializable, IUserInfo {
    /** Name shown while logging in; it wins over every other name. */
    public String showName;
    public boolean hasChangePwd;
    /** True when the account needs the remote-login code check. */
    public boolean isRemote;
    public String accessToken;
    public String oneClickLoginParams;

    /**
     * These fields are private but Gson still fills them by field name through reflection, so
     * renaming one stops the matching server key from being parsed.
     */
    private String userNo;
    private String loginName;
    private String loginPwd;
    private String token;
    /**
     * Kept as a String, whereas LoginType holds its typeId as an int.
     */
    private String typeId;
    private String loginType;
    private String areaCode;
    private String inputMobileNo;
    private String inputBindEmail;
    private String newBindMobileNo;
    private String verifyCode;
    private String visitor;
    private String thirdpartyNo;
    private String code;
    private String nickname;
    private String avatar;
    private String overseaUser;
    private String isCertification;
    private String whetherAdult;
    private String minorAccessReminder;
    private String age;
    /**
     * Left at 0 when the server answer has no such key, which isRegister() reads as not
     * registered.
     */
    private int isRegister;
    private int showPopup;
    private String lastLoginTime;
    private String extra;
    private String sex;
    private String city;
    private String country;
    private String province;
    private String headImg;
    private String wxNickName;
    private String openId;
    private String sessionKey;
    private String unionId;
    /**
     * False until setValidRemoteCodeSuc is called.
     */
    private boolean validRemoteCodeSuc;

    /**
     * Gson and the pages build users through this empty constructor; every field starts as null,
     * false or 0.
     */
    public UserInfo() {
    }

    /**
     * A user from a third-party login: its token or code, third-party id, name and nick name.
     */
    public UserInfo(XJUserInfo info) {
        // Only these five fields are copied; the XJUserInfo's typeId is not, so typeId, userNo and
        // the rest stay null, and a null info throws NullPointerException.
        this.token = info.token;
        this.code = info.code;
        this.thirdpartyNo = info.thirdPartyNo;
        this.loginName = info.loginName;
        this.nickname = info.nickName;
    }

    /** Set to 100 when the account was just registered. */
    public boolean isRegister() {
        // Example: isRegister 100 gives true; 0 (no key) or 101 gives false.
        return isRegister == 100;
    }

    public boolean hasBindMobileNo() {
        // Only the new bind number counts: null or empty gives false, and inputMobileNo is not
        // consulted.
        return newBindMobileNo != null && !newBindMobileNo.isEmpty();
    }

    public boolean isValidRemoteCodeSuc() {
        return validRemoteCodeSuc;
    }

    public void setValidRemoteCodeSuc(boolean validRemoteCodeSuc) {
        this.validRemoteCodeSuc = validRemoteCodeSuc;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getInputMobileNo() {
        return inputMobileNo;
    }

    public void setInputMobileNo(String inputMobileNo) {
        this.inputMobileNo = inputMobileNo;
    }

    public String getInputBindEmail() {
        return inputBindEmail;
    }

    public void setInputBindEmail(String inputBindEmail) {
        this.inputBindEmail = inputBindEmail;
    }

    public String getNewBindMobileNo() {
        return newBindMobileNo;
    }

    public void setNewBindMobileNo(String newBindMobileNo) {
        this.newBindMobileNo = newBindMobileNo;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getVisitor() {
        return visitor;
    }

    public void setVisitor(String visitor) {
        this.visitor = visitor;
    }

    public String getThirdpartyNo() {
        return thirdpartyNo;
    }

    public void setThirdpartyNo(String thirdpartyNo) {
        this.thirdpartyNo = thirdpartyNo;
    }

    public String getCode() {
        return code;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getOverseaUser() {
        return overseaUser;
    }

    public String getIsCertification() {
        return isCertification;
    }

    public void setIsCertification(String isCertification) {
        this.isCertification = isCertification;
    }

    public String getWhetherAdult() {
        return whetherAdult;
    }

    public void setWhetherAdult(String whetherAdult) {
        this.whetherAdult = whetherAdult;
    }

    public String getMinorAccessReminder() {
        return minorAccessReminder;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * The raw number behind isRegister(), for callers that need the value itself.
     */
    public int getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }

    /**
     * The server's raw int, returned as is; nothing here turns it into a flag.
     */
    public int getShowPopup() {
        return showPopup;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSex() {
        return sex;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getWxNickName() {
        return wxNickName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getUnionId() {
        return unionId;
    }

    /**
     * The IUserInfo view of this user: the same values as getUserNo and getLoginName.
     */
    @Override
    public String getXJUserNo() {
        return userNo;
    }

    @Override
    public String getXJLoginName() {
        return loginName;
    }
}
