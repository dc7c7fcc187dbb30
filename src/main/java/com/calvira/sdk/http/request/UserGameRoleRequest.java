/*
 * Holds one role report as a mutable bean whose fields are all strings that stay null until their
 * setter runs. The first nine fields have both getters and setters, so the same object can be
 * filled and then read back. bindMobileNo, gameId and pid have only setters and are not read
 * anywhere in this class. No setter checks its value, so empty or null input passes through as
 * given.
 */
package com.calvira.sdk.http.request;

/**
 * The game role the player plays, reported to the platform.
 */
public class UserGameRoleRequest {
    private String gameName;
    private String gamersGrade;
    private String gamersRole;
    private String gamersRoleId;
    private String loginName;
    private String serverName;
    /**
     * serverNum is kept as a string next to serverName, so a number written with leading zeros,
     * such as "007", keeps them.
     */
    private String serverNum;
    /**
     * type is free text chosen by the caller. This class does not limit it to any fixed set of
     * values.
     */
    private String type;
    private String userNo;
    private String bindMobileNo;
    private String gameId;
    private String pid;

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGamersGrade() {
        return gamersGrade;
    }

    public void setGamersGrade(String gamersGrade) {
        this.gamersGrade = gamersGrade;
    }

    public String getGamersRole() {
        return gamersRole;
    }

    public void setGamersRole(String gamersRole) {
        this.gamersRole = gamersRole;
    }

    public String getGamersRoleId() {
        return gamersRoleId;
    }

    public void setGamersRoleId(String gamersRoleId) {
        this.gamersRoleId = gamersRoleId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerNum() {
        return serverNum;
    }

    public void setServerNum(String serverNum) {
        this.serverNum = serverNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public void setBindMobileNo(String bindMobileNo) {
        this.bindMobileNo = bindMobileNo;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
