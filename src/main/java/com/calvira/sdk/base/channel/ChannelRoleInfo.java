/*
 * Plain data passed to a channel's submitRole and carried in ChannelPayOrder.roleInfo. Every
 * field, levels, balance and power included, is a string, so any formatting of numbers is left to
 * whoever fills it.
 */
package com.calvira.sdk.base.channel;

/**
 * The game role as reported to the channel.
 */
public class ChannelRoleInfo {
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
    public String roleLevel;
    public String userNo;
    public String type;
    public String balance;
    public String vipLevel;
    public String partyName;
    public String roleCreateTime;
    public String partyId;
    public String gender;
    public String power;
    public String partyRoleId;
    public String partyRoleName;
    public String professionId;
    public String profession;
    public String friendList;
}
