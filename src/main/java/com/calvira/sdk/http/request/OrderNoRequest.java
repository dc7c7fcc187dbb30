package com.calvira.sdk.http.request;

/**
 * Status query of one order.
 */
public class OrderNoRequest {
    public String companyOrderNo;
    private String loginName;

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
