package com.calvira.sdk.channel.quicksdk;

import android.text.TextUtils;

import com.quicksdk.entity.GameRoleInfo;
import com.calvira.sdk.base.channel.ChannelRoleInfo;

/**
 * Converts a ChannelRoleInfo into a QuickSDK GameRoleInfo so that no field is left empty. Each
 * field is taken from the source when present; otherwise a fixed fallback is used. Numeric-style
 * fields such as server id, VIP level, party id, power and profession id must also consist only of
 * digits. The class is static-only and is shared by the pay and role-report delegates.
 */
final class QuickSdkRoleMapper {

    private QuickSdkRoleMapper() {
    }

    /**
     * Returns the fallback for null or "", otherwise the value unchanged.
     */
    private static String orDefault(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    /**
     * Any non-digit character rejects the whole value: "12" is kept, while "12a", "-1" and "" all
     * yield the fallback. Character.isDigit also accepts non-ASCII digits.
     */
    private static String digitsOrDefault(String value, String fallback) {
        if (TextUtils.isEmpty(value)) return fallback;
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) return fallback;
        }
        return value;
    }

    /**
     * With a null roleInfo every field takes its fallback, e.g. server id "1", VIP level "0" and
     * role name "role".
     */
    public static GameRoleInfo toGameRoleInfo(ChannelRoleInfo roleInfo) {
        GameRoleInfo info = new GameRoleInfo();
        info.setServerID(digitsOrDefault(roleInfo != null ? roleInfo.serverId : null, "1"));
        info.setServerName(orDefault(roleInfo != null ? roleInfo.serverName : null, "server"));
        info.setGameRoleName(orDefault(roleInfo != null ? roleInfo.roleName : null, "role"));
        info.setGameRoleID(orDefault(roleInfo != null ? roleInfo.roleId : null, "1"));
        info.setGameBalance(orDefault(roleInfo != null ? roleInfo.balance : null, "0"));
        info.setVipLevel(digitsOrDefault(roleInfo != null ? roleInfo.vipLevel : null, "0"));
        info.setGameUserLevel(orDefault(roleInfo != null ? roleInfo.roleLevel : null, "1"));
        info.setPartyName(orDefault(roleInfo != null ? roleInfo.partyName : null, "none"));
        // A missing create time becomes the current time in whole seconds, since integer division
        // by 1000 drops the milliseconds.
        info.setRoleCreateTime(orDefault(roleInfo != null ? roleInfo.roleCreateTime : null,
                String.valueOf(System.currentTimeMillis() / 1000L)));
        info.setPartyId(digitsOrDefault(roleInfo != null ? roleInfo.partyId : null, "0"));
        info.setGameRoleGender(orDefault(roleInfo != null ? roleInfo.gender : null, "unknown"));
        info.setGameRolePower(digitsOrDefault(roleInfo != null ? roleInfo.power : null, "0"));
        info.setPartyRoleId(orDefault(roleInfo != null ? roleInfo.partyRoleId : null, "0"));
        info.setPartyRoleName(orDefault(roleInfo != null ? roleInfo.partyRoleName : null, "none"));
        info.setProfessionId(digitsOrDefault(roleInfo != null ? roleInfo.professionId : null, "0"));
        info.setProfession(orDefault(roleInfo != null ? roleInfo.profession : null, "none"));
        info.setFriendlist(orDefault(roleInfo != null ? roleInfo.friendList : null, "none"));
        return info;
    }
}
