package com.calvira.sdk.entity;

import java.io.Serializable;
import java.util.Locale;

/**
 * A voice room as the server gives it: id, name, the token and uid to join with, and its
 * settings (100 = on). createTime is when the room was created, in epoch milliseconds.
 */
public class VoiceCheat implements Serializable {
    public String roomId;
    public String roomName;
    public String token;
    public int uid;
    public int microphoneStatus;
    public int joinRoomStatus;
    public int roomDurationStatus;
    public long createTime;

    /**
     * How long the room has been open, as HH:mm:ss.
     */
    public String getChannelTimeShow() {
        long seconds = Math.max(0, (System.currentTimeMillis() - createTime) / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
