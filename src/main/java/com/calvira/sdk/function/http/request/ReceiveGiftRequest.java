/*
 * Collects the details of a gift claim: the game, the role (gamersRole and gamersRoleId), the
 * server (serverName and serverId), and the gift itself by giftId and giftCode. Each field has
 * only a setter and nothing in this class reads them back, so an instance is filled one field at a
 * time before it is used.
 */
package com.calvira.sdk.function.http.request;

/**
 * Claim of a gift for a game role.
 */
public class ReceiveGiftRequest {
    private String gameName;
    private String gamersRole;
    private String gamersRoleId;
    private String giftCode;
    private String giftId;
    private String serverId;
    private String serverName;

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGamersRole(String gamersRole) {
        this.gamersRole = gamersRole;
    }

    public void setGamersRoleId(String gamersRoleId) {
        this.gamersRoleId = gamersRoleId;
    }

    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
