/*
 * Carries a send-code request: the phone with its area code, or the mailbox, plus the login id and
 * a status flag, all filled through setters. typeId is an int, so an unset typeId reads as 0
 * rather than null.
 */
package com.calvira.sdk.http.request;

/**
 * Sending of a verification code to a phone or mailbox.
 */
public class VerifyCodeRequest {
    private String areaCode;
    private String bindEmail;
    private String loginId;
    private String phone;
    private String smsCodeStatus;
    private int typeId;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSmsCodeStatus(String smsCodeStatus) {
        this.smsCodeStatus = smsCodeStatus;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
