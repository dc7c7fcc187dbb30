/*
 * One role of the account on one server: the role's gamersRole and gamersRoleId, and the server's
 * name and number. Every field has a getter and no setter, and all four are Strings.
 */
package com.calvira.sdk.function.http.response;

/**
 * A game role of the account on one server.
 */
public class GetServerGameRoleInfoDataListResponse implements java.io.Serializable {
    private String gamersRole;
    private String gamersRoleId;
    private String serverName;
    private String serverNum;

    public String getGamersRole() {
        return gamersRole;
    }

    public String getGamersRoleId() {
        return gamersRoleId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerNum() {
        return serverNum;
    }
}
