/*
 * Carries one login or user call: the credentials for the chosen typeId (password, token,
 * third-party access token and number, or a code), the phone or mailbox the user typed in, and
 * device and SDK facts. Only the first seven fields have getters, so they are the only ones this
 * class can read back. Three public fields (a flag, a verification code and one-click login
 * parameters) are assigned directly instead of through setters. typeId is a string here, unlike
 * the int typeId of the registration requests.
 */
package com.calvira.sdk.http.request.login;

/**
 * Login and user calls: who signs in, how (typeId), and the device facts.
 */
public class UserInfoRequest {
    private String loginPwd;
    private String loginId;
    /**
     * Because typeId is a string, "1" and "01" are different values, and no numeric check is made.
     */
    private String typeId;
    /**
     * accessToken and token are separate fields. Setting one never fills the other, so each call
     * must set the one it needs.
     */
    private String accessToken;
    private String thirdpartyNo;
    private String inputMobileNo;
    private String inputBindEmail;
    /**
     * loginName is separate from loginId, and neither setter fills the other.
     */
    private String loginName;
    private String token;
    private String userNo;
    private String overseaIpStatus;
    private String apiVersionNumber;
    private String areaCode;
    private String code;
    private String devicemodel;
    /**
     * idfa, imei and mac are stored as given. No format check is made, and an empty string stays
     * empty.
     */
    private String idfa;
    private String imei;
    private String mac;
    private String os;
    private String phone;
    /**
     * processId is an int, so it reads 0 when never set.
     */
    private int processId;
    private String sdkVersion;
    private String sdkVersionNumber;
    private String thirdpartyRemark;
    /**
     * versionCode is an int and reads 0 when unset, while sdkVersion and sdkVersionNumber are
     * strings that read null.
     */
    private int versionCode;
    private String visitor;
    /**
     * isValidRemoteCodeSuc is public and false until a caller assigns it. Nothing in this class
     * sets it.
     */
    public boolean isValidRemoteCodeSuc;
    public String verificationCode;
    public String oneClickLoginParams;

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getThirdpartyNo() {
        return thirdpartyNo;
    }

    public void setThirdpartyNo(String thirdpartyNo) {
        this.thirdpartyNo = thirdpartyNo;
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

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public void setOverseaIpStatus(String overseaIpStatus) {
        this.overseaIpStatus = overseaIpStatus;
    }

    public void setApiVersionNumber(String apiVersionNumber) {
        this.apiVersionNumber = apiVersionNumber;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDevicemodel(String devicemodel) {
        this.devicemodel = devicemodel;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSdkVersionNumber(String sdkVersionNumber) {
        this.sdkVersionNumber = sdkVersionNumber;
    }

    public void setThirdpartyRemark(String thirdpartyRemark) {
        this.thirdpartyRemark = thirdpartyRemark;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVisitor(String visitor) {
        this.visitor = visitor;
    }
}
