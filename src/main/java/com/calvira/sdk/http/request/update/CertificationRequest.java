/*
 * Carries a real-name check: the real name, the id code, the account's names and user number, and
 * a check type. All are strings filled through setters that stay null until set.
 */
package com.calvira.sdk.http.request.update;

/**
 * Real-name certification of the account.
 */
public class CertificationRequest {
    private String checkType;
    private String idCode;
    private String loginName;
    /**
     * loginNames is a separate field from loginName. Setting one leaves the other untouched.
     */
    private String loginNames;
    private String realName;
    private String userNo;

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginNames(String loginNames) {
        this.loginNames = loginNames;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }
}
