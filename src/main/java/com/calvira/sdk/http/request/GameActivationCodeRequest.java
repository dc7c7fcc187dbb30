package com.calvira.sdk.http.request;

/**
 * Activation-code check of an account. checkType "100" asks whether the account may log in,
 * "101" redeems activationCode for it.
 */
public class GameActivationCodeRequest {
    private String checkType;
    private String activationCode;
    private String loginName;

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
