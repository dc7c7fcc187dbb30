package com.calvira.sdk.http.request.update;

/**
 * Binding (or unbinding) a phone number to the account.
 */
public class BindPhoneRequest {
    private String phone;
    private String unbind;
    private String userNo;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUnbind(String unbind) {
        this.unbind = unbind;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }
}
