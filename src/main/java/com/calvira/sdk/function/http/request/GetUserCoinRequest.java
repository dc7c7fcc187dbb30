/*
 * Carries the login name and user number of a platform-coin balance query; the fields are only
 * written here.
 */
package com.calvira.sdk.function.http.request;

/**
 * Balance query of the platform coin.
 */
public class GetUserCoinRequest {
    private String loginName;
    private String userNo;

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }
}
