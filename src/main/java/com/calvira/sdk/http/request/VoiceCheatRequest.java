package com.calvira.sdk.http.request;

import java.util.List;

/**
 * Voice room calls: statuses are "100" (on) or "101" (off).
 */
public class VoiceCheatRequest {
    public String roomId;
    public String roomName;
    public String joinRoomStatus;
    public String roomDurationStatus;
    public String microphoneStatus;
    public String searchKey;
    public int uid;
    public List<String> kickOutLoginName;
}
