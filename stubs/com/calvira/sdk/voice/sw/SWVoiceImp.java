/*
 * Stand-in for com.calvira.sdk.voice.sw.SWVoiceImp, the voice adapter aar that wraps a third-party
 * RTC voice service (not rebuilt here). It keeps the room state of this device only: joining,
 * leaving, the microphone, the speaker and remote mutes change that state, and each change is
 * reported through the OnVoiceListener on the main thread, as the RTC service's callbacks arrive.
 * The platform stand-in tells it what happens to a room on the platform (the RTC service hears it
 * from the platform): a member removed or the room dissolved kicks that uid out, and the others in
 * the room hear a member join or go offline.
 */
package com.calvira.sdk.voice.sw;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calvira.sdk.base.voice.IXJVoiceAdapter;
import com.calvira.sdk.base.voice.XJVoiceConfigInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SWVoiceImp implements IXJVoiceAdapter {
    /** The adapters in a room, in this process; used on the main thread only. */
    private static final List<SWVoiceImp> JOINED = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String appId;
    private OnVoiceListener listener;
    private String roomId;
    private int uid;
    private boolean microphoneOn;
    private boolean speakerOn = true;
    private final Set<Integer> mutedUids = new HashSet<>();

    @Override
    public void init(Context context, XJVoiceConfigInfo configInfo) {
        appId = configInfo == null ? null : configInfo.appId;
    }

    /**
     * Refused without an app id, without a room id, or while already in a room.
     */
    @Override
    public boolean joinChannel(String roomId, String token, final int uid) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(roomId) || this.roomId != null) {
            return false;
        }
        this.roomId = roomId;
        this.uid = uid;
        JOINED.add(this);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.addConnectSuc();
                    listener.onJoinChannelSuccess(uid);
                }
            }
        });
        return true;
    }

    @Override
    public boolean leaveChannel() {
        if (roomId == null) {
            return false;
        }
        leave();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLeaveChannel();
                }
            }
        });
        return true;
    }

    private void leave() {
        roomId = null;
        mutedUids.clear();
        JOINED.remove(this);
    }

    /** The platform let that uid into the room: the others in it hear it join. */
    public static void memberJoined(String roomId, int uid) {
        tell(roomId, uid, true, false);
    }

    /**
     * That uid is out of the room: removed (by the owner, or the room dissolved) kicks it out; the
     * others in the room hear it go offline.
     */
    public static void memberLeft(String roomId, int uid, boolean removed) {
        tell(roomId, uid, false, removed);
    }

    private static void tell(final String roomId, final int uid, final boolean joined, final boolean removed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SWVoiceImp voice : new ArrayList<>(JOINED)) {
                    if (!roomId.equals(voice.roomId)) {
                        continue;
                    }
                    if (voice.uid != uid) {
                        if (voice.listener != null && joined) {
                            voice.listener.onUserJoin(uid);
                        } else if (voice.listener != null) {
                            voice.listener.onUserOffline(uid);
                        }
                    } else if (removed) {
                        voice.leave();
                        if (voice.listener != null) {
                            voice.listener.onKikOut();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void enableMicrophone(boolean enabled) {
        microphoneOn = enabled;
        reportSpeakers();
    }

    @Override
    public void setSpeakerphoneOn(boolean on) {
        speakerOn = on;
        reportSpeakers();
    }

    @Override
    public void muteRemoteAudioStream(int uid, boolean mute) {
        if (mute) {
            mutedUids.add(uid);
        } else {
            mutedUids.remove(uid);
        }
        reportSpeakers();
    }

    @Override
    public void addOnVoiceListener(OnVoiceListener listener) {
        this.listener = listener;
    }

    /**
     * The volume indication: while in a room, this device's uid is heard speaking when its
     * microphone is on, the speaker is on and that uid is not muted; otherwise nobody is heard.
     */
    private void reportSpeakers() {
        if (roomId == null) {
            return;
        }
        final List<Integer> speakers = new ArrayList<>();
        if (microphoneOn && speakerOn && !mutedUids.contains(uid)) {
            speakers.add(uid);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAudioVolumeIndication(speakers);
                }
            }
        });
    }
}
