/*
 * Carries what a code check needs: the code, its type and key, and the phone or mailbox the code
 * was sent to. Each field is filled through a setter with no getter in this class, and each is a
 * string that stays null until set.
 */
package com.calvira.sdk.http.request;

/**
 * Check of a verification code sent earlier to a phone or mailbox.
 */
public class ValidVerifyCodeRequest {
    private String bindEmail;
    private String code;
    /**
     * codeType and keyCode are stored as given. Nothing here checks them against code or against
     * each other.
     */
    private String codeType;
    private String keyCode;
    private String loginId;
    private String phone;
    private String userNo;

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }
}
