/*
 * Holds the process-wide voice chat state: an adapter loaded by class name when team rooms are
 * enabled, the current room as a VoiceCheat, the member list and the users the local player has
 * silenced. joinChannel stores the room as pending, and the adapter's onJoinChannelSuccess
 * callback makes it current; the leave and kick callbacks reset all room state. Members come from
 * HTTP fetches at most every five seconds, after which per-member flags are recomputed, and
 * silencing changes mute remote streams to match. Calls that use the adapter do nothing, or return
 * false or the unchanged value, until initVoice has created it.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.content.Context;

import com.calvira.sdk.base.voice.IXJVoiceAdapter;
import com.calvira.sdk.base.voice.XJVoiceConfigInfo;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.VoiceCheat;
import com.calvira.sdk.entity.VoiceMemberUserInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.voice.ui.XJVoiceChannelActivity;
import com.calvira.sdk.function.voice.ui.XJVoiceMainActivity;
import com.calvira.sdk.http.request.VoiceCheatRequest;
import com.calvira.sdk.http.response.DataResponse;

import java.util.ArrayList;
import java.util.List;

public class VoiceChannelManager  extends BaseManager {
    private static final VoiceChannelManager INSTANCE = new VoiceChannelManager();
    /**
     * The joined room, set only from pendingCheat on join success and cleared by leaveChannel or
     * the leave and kick callbacks.
     */
    private VoiceCheat currentCheat;
    /**
     * The room from a joinChannel call the adapter accepted, waiting for the join-success
     * callback.
     */
    private VoiceCheat pendingCheat;

    /**
     * Created only in initVoice once an adapter exists; fetchMembers does nothing while it is
     * null.
     */
    private HttpClient httpClient;
    private IXJVoiceAdapter voiceAdapter;
    /**
     * The speaker starts on and the microphone off; the toggle methods flip these.
     */
    private boolean speakerOn = true;
    private boolean micEnabled = false;
    /**
     * Recomputed from the local member's roomRole in updateMemberFlags, and keeps its last value
     * when the local user isn't in the list.
     */
    public boolean isAdmin = false;
    /**
     * Raw lists: members holds VoiceMemberUserInfo entries, and entries in noListenUsers are
     * matched against members by login name.
     */
    private List members = new ArrayList();
    private List noListenUsers = new ArrayList();
    /**
     * Makes applyChannelSettings run once per room; resetChannelState clears it.
     */
    private boolean channelSetupDone = false;
    /**
     * Starts at construction, so a maybeRefreshMembers call within five seconds of the class
     * loading does nothing.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    private VoiceChannelManager() {
    }

    public static VoiceChannelManager getInstance() {
        return INSTANCE;
    }

    // 拉取当前房间的成员列表
    private void fetchMembers() {
        if (httpClient == null) {
            return;
        }
        // Uses the current room's id; the shown caller, maybeRefreshMembers, returns before this
        // when currentCheat is null.
        VoiceCheatRequest voiceMemberRequest = new VoiceCheatRequest();
        voiceMemberRequest.roomId = currentCheat.roomId;

        httpClient.execute(ApiCalls.fetchVoiceRoomMembers(voiceMemberRequest), new HttpClient.ResponseCallback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse response) {
                AppLogger.getDefault().info("获取成员列表成功");
                // setMembers replaces the list and recomputes the flags, but remote mutes are not
                // reapplied here.
                List data = (List) response.data;
                setMembers(data);
            }

            @Override
            public void onFailure(XJNetworkException e) {
                // Network code 1011 makes the manager leave the channel locally; other failures
                // are ignored and the previous members stay.
                if (e.getAppNetworkCode() == 1011) {
                    leaveChannel();
                    AppLogger.getDefault().info("服务端掉线，本地直接退出");
                }
            }

        });
    }

    /**
     * Called from the kick and leave callbacks; speaker, microphone and isAdmin survive a reset.
     */
    private void resetChannelState() {
        currentCheat = null;
        members.clear();
        noListenUsers.clear();
        pendingCheat = null;
        channelSetupDone = false;
    }

    /**
     * For each member, it sets isNoListenHer when any silenced user has the same login name, and
     * marks the cached local user as isMe with admin taken from their roomRole. Example: members
     * "a", "b" and "c" with "b" silenced leave only "b" flagged.
     */
    private void updateMemberFlags() {
        if (members == null || members.isEmpty()) {
            return;
        }
        UserInfo me = UserSession.getCachedUser();
        for (VoiceMemberUserInfo member : (List<VoiceMemberUserInfo>) members) {
            boolean isNoListenHer = false;
            for (UserInfo noListenUser : (List<UserInfo>) noListenUsers) {
                if (member.getLoginName().equals(noListenUser.getLoginName()))
                    isNoListenHer = true;
            }
            member.isNoListenHer = isNoListenHer;
            if (me != null && me.getLoginName().equals(member.getLoginName())) {
                member.isMe = true;
                isAdmin = member.roomRole == 100;
            }
        }
    }

    private void applyRemoteAudioMute() {
        if (voiceAdapter == null) {
            return;
        }
        // While the speaker is off, nothing is reapplied; toggleSpeaker calls this after turning
        // it back on.
        if (!isSpeakerOn()) {
            return;
        }
        for (VoiceMemberUserInfo member : (List<VoiceMemberUserInfo>) members) {
            // Passes each member's flag, so members who aren't silenced are explicitly unmuted as
            // well.
            voiceAdapter.muteRemoteAudioStream(member.uid, member.isNoListenHer);
        }
    }

    // 距上次刷新超过5秒时才刷新成员列表
    public void maybeRefreshMembers() {
        if (UserSession.getCachedUser() == null) {
            return;
        }
        if (currentCheat == null) {
            return;
        }
        // Example: a call 3 s after the last refresh returns; one at 6 s fetches. The timestamp
        // moves when the request is sent, not when it answers.
        if (System.currentTimeMillis() - lastRefreshTime < 5 * 1000) {
            return;
        }
        fetchMembers();
        lastRefreshTime = System.currentTimeMillis();
    }

    public VoiceCheat getCurrentCheat() {
        return currentCheat;
    }

    /**
     * Returns the backing list itself, which setMembers clears and refills.
     */
    public List getMembers() {
        return members;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    /**
     * Only clears currentCheat when the adapter reports success; the full reset comes from the
     * onLeaveChannel callback.
     */
    public boolean leaveChannel() {
        if (voiceAdapter == null) {
            return false;
        }
        boolean result = voiceAdapter.leaveChannel();

        if (result) {
            currentCheat = null;
        }
        return result;
    }

    /**
     * Clears first, so a null or empty list empties the members without recomputing flags.
     */
    public void setMembers(List list) {
        members.clear();
        if (list == null || list.isEmpty()) {
            return;
        }
        members.addAll(list);
        updateMemberFlags();
    }

    public void initVoice(Context applicationContext, Config config) {
        // The adapter is created only when the config's teamRoomStatus is 100. When no adapter
        // exists, it logs and returns without creating httpClient; config must not be null.
        if (isTeamRoomEnabled(config)) {
            voiceAdapter = (IXJVoiceAdapter) createInstance("com.calvira.sdk.voice.sw.SWVoiceImp");
        }
        if (voiceAdapter == null) {
            AppLogger.getDefault().warn("请先接入语聊支持库!");
            return;
        }
        XJVoiceConfigInfo configInfo = new XJVoiceConfigInfo();
        configInfo.appId = config.teamRoomAppId;
        voiceAdapter.init(applicationContext, configInfo);
        httpClient = new HttpClient();
    }

    /**
     * Flips the speaker, applies it to the adapter, then reapplies per-member mutes, which only
     * run while the speaker is on.
     */
    public boolean toggleSpeaker() {
        if (voiceAdapter == null) {
            return speakerOn;
        }
        speakerOn = !speakerOn;
        voiceAdapter.setSpeakerphoneOn(speakerOn);
        applyRemoteAudioMute();
        return speakerOn;
    }

    /**
     * Opens the main voice screen when no room is current, otherwise the channel screen for that
     * room.
     */
    public void openVoiceRoom(Activity activity) {
        VoiceCheat cheat = getCurrentCheat();
        if (cheat == null) {
            activity.startActivity(XJVoiceMainActivity.createIntent(activity));
            return;
        }
        activity.startActivity(XJVoiceChannelActivity.createIntent(activity, cheat));
    }

    /**
     * Uses only the first speaker uid. Example: speakers [7] with member uid 7 named "a" gives "用户
     * : a正在讲话"; an unknown uid gives the room name, and uid 0 gives "".
     */
    public String getSpeakingTip(List speakers) {
        if (currentCheat == null) {
            return "";
        }
        if (speakers == null || speakers.isEmpty()) {
            return "房间:" + currentCheat.roomName;
        }
        int uid = (Integer) speakers.get(0);
        if (uid == 0) {
            return "";
        }
        String roomName = "房间:" + currentCheat.roomName;
        for (VoiceMemberUserInfo member : (List<VoiceMemberUserInfo>) members) {
            if (member.uid == uid) {
                return "用户 : " + member.getLoginName() + "正在讲话";
            }
        }
        return roomName;
    }

    /**
     * Adds or removes the user by the list's own contains and remove, then recomputes the flags
     * and reapplies mutes.
     */
    public void toggleNoListen(VoiceMemberUserInfo user) {
        if (noListenUsers.contains(user)) {
            noListenUsers.remove(user);
        } else {
            noListenUsers.add(user);
        }
        updateMemberFlags();
        applyRemoteAudioMute();
    }

    public void requestRecordPermission(Activity activity, OnJoinResultListener callback) {
        // Forwards a RECORD_AUDIO request and the callback to PermissionHelper.
        PermissionHelper.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, callback);
    }

    /**
     * Wraps the given listener so manager state is updated even when it is null; the caller is
     * notified first. Each call registers one more wrapper with the adapter.
     */
    public void setVoiceListener(IXJVoiceAdapter.OnVoiceListener voiceListener) {
        if (voiceAdapter != null) {
            voiceAdapter.addOnVoiceListener(new IXJVoiceAdapter.OnVoiceListener() {
                @Override
                public void addConnectSuc() {
                    if (voiceListener != null) {
                        voiceListener.addConnectSuc();
                    }
                }

                @Override
                public void onKikOut() {
                    if (voiceListener != null) {
                        voiceListener.onKikOut();
                    }
                    resetChannelState();
                    AppLogger.getDefault().info("被踢出语聊成功");
                }

                @Override
                public void onLeaveChannel() {
                    if (voiceListener != null) {
                        voiceListener.onLeaveChannel();
                    }
                    resetChannelState();
                    AppLogger.getDefault().info("自己离开语聊成功" );
                }

                @Override
                public void onAudioVolumeIndication(List speakers) {
                    if (voiceListener != null) {
                        voiceListener.onAudioVolumeIndication(speakers);
                    }
                }

                @Override
                public void onJoinChannelSuccess(int channelId) {
                    if (voiceListener != null) {
                        voiceListener.onJoinChannelSuccess(channelId);
                    }
                    // A successful join promotes the pending room to current, which enables
                    // refreshes and channel settings.
                    currentCheat = pendingCheat;
                    AppLogger.getDefault().info("自己加入语聊房间成功：" + channelId);
                }

                @Override
                public void onUserJoin(int uid) {
                    if (voiceListener != null) {
                        voiceListener.onUserJoin(uid);
                    }
                    AppLogger.getDefault().info("有玩家加入语聊房间：" + uid);
                }

                @Override
                public void onUserOffline(int uid) {
                    if (voiceListener != null) {
                        voiceListener.onUserOffline(uid);
                    }
                    AppLogger.getDefault().info("有玩家离开语聊房间：" + uid);
                }
            });
        }
    }

    private boolean isTeamRoomEnabled(Config config) {
        // Team rooms count as enabled only when teamRoomStatus is 100.
        return config.teamRoomStatus == 100;
    }

    public boolean joinChannel(VoiceCheat cheat) {
        if (voiceAdapter == null) {
            return false;
        }
        // The room becomes pending only when the adapter accepts the join; it becomes current in
        // onJoinChannelSuccess.
        boolean result = voiceAdapter.joinChannel(cheat.roomId, cheat.token, cheat.uid);
        if (result) {
            pendingCheat = cheat;
        }
        return result;
    }


    public boolean toggleMicrophone() {
        if (voiceAdapter == null) {
            return micEnabled;
        }
        // Flips the microphone and passes the new value to the adapter, returning it.
        micEnabled = !micEnabled;
        voiceAdapter.enableMicrophone(micEnabled);
        return micEnabled;
    }

    /**
     * Runs once per room. From a click, the microphone is on when the room's microphoneStatus is
     * 100; otherwise it is on unless joinRoomStatus is 100. Example: isFromClick false with
     * joinRoomStatus 100 leaves it off. The current speaker value is applied too.
     */
    public void applyChannelSettings(boolean isFromClick) {
        if (channelSetupDone) {
            return;
        }
        if (voiceAdapter == null) {
            return;
        }
        if (currentCheat == null) {
            return;
        }
        if (isFromClick) {
            micEnabled = (currentCheat.microphoneStatus == 100);
        } else {
            micEnabled = currentCheat.joinRoomStatus != 100;
        }
        voiceAdapter.enableMicrophone(micEnabled);
        voiceAdapter.setSpeakerphoneOn(speakerOn);
        channelSetupDone = true;
    }
}
