package com.calvira.sdk.function.http.request;

/**
 * Role and gift queries of the signed-in account.
 */
public class GetServerGameRoleInfoRequest {
    private String gamersRoleId;
    private String loginName;

    public void setGamersRoleId(String gamersRoleId) {
        this.gamersRoleId = gamersRoleId;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
