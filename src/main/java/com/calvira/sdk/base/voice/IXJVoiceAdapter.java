package com.calvira.sdk.base.voice;

import android.content.Context;

import java.util.List;

/**
 * A voice-room adapter; VoiceChannelManager loads the implementation by class name.
 */
public interface IXJVoiceAdapter {
    void init(Context context, XJVoiceConfigInfo configInfo);

    /**
     * Returns whether the join was started; the result arrives through onJoinChannelSuccess.
     */
    boolean joinChannel(String roomId, String token, int uid);

    /**
     * Returns whether the leave was started; onLeaveChannel follows.
     */
    boolean leaveChannel();

    void enableMicrophone(boolean enabled);

    void setSpeakerphoneOn(boolean on);

    void muteRemoteAudioStream(int uid, boolean mute);

    /**
     * Replaces the listener set before.
     */
    void addOnVoiceListener(OnVoiceListener listener);

    interface OnVoiceListener {
        void addConnectSuc();

        void onKikOut();

        void onLeaveChannel();

        /**
         * @param speakers uids (Integer) of the users heard speaking
         */
        void onAudioVolumeIndication(List speakers);

        void onJoinChannelSuccess(int uid);

        void onUserJoin(int uid);

        void onUserOffline(int uid);
    }
}
