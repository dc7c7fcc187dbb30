package com.calvira.sdk.entity;

/**
 * A member of a voice room, with the flags the room pages keep for it. Two entries are the same
 * member when their login names match, so a refreshed member list still finds muted members.
 */
public class VoiceMemberUserInfo extends UserInfo {
    public int uid;
    /** 100 = room owner. */
    public int roomRole;
    /** 100 = microphone on. */
    public int microphoneStatus;
    public boolean isMe;
    public boolean isNoListenHer;
    public boolean isSelect;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VoiceMemberUserInfo)) {
            return false;
        }
        String loginName = getLoginName();
        return loginName != null && loginName.equals(((VoiceMemberUserInfo) o).getLoginName());
    }

    @Override
    public int hashCode() {
        String loginName = getLoginName();
        return loginName == null ? 0 : loginName.hashCode();
    }
}
