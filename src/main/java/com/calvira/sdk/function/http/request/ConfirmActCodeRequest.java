package com.calvira.sdk.function.http.request;

/**
 * Redeem of an activation code for a game role.
 */
public class ConfirmActCodeRequest {
    private String loginName;
    private String gamersRoleId;
    private String code;

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setGamersRoleId(String gamersRoleId) {
        this.gamersRoleId = gamersRoleId;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
