package com.calvira.sdk.base.voice;

public class XJVoiceConfigInfo {
    /**
     * App id of the voice service, from the config's teamRoomAppId.
     */
    public String appId;
}
