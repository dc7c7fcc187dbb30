/*
 * Runs one voice room screen. initData reads the VoiceCheat extra, builds the requests, asks for
 * record permission and joins through VoiceChannelManager, then starts a one-second ticker. When
 * the voice listener reports a successful join, the engine uid is sent to the server join call,
 * and the returned members are stored in the manager. Each tick updates the duration subtitle,
 * asks the manager to refresh, and copies its member list into the shared list. The first refresh
 * that contains the current user fixes isOwner and wires the mic and speaker controls. Kick and
 * leave events finish the activity.
 */
package com.calvira.sdk.function.voice.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvira.sdk.ApiCalls;
import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.ItemClickListener;
import com.calvira.sdk.OnJoinResultListener;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.VoiceChannelManager;
import com.calvira.sdk.VoiceMemberAdapter;
import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.base.voice.IXJVoiceAdapter;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.VoiceCheat;
import com.calvira.sdk.entity.VoiceMemberUserInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.VoiceCheatRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 语聊房页面。
 */
public class XJVoiceChannelActivity extends BaseXJActivity {

    @Inject("tv_back")
    private TextView tvBack;

    @Inject("tv_title")
    private TextView tvTitle;

    @Inject("iv_voice")
    private ImageView ivVoice;

    @Inject("tv_voice")
    private TextView tvVoice;

    @Inject("iv_microphone")
    private ImageView ivMicrophone;

    @Inject("tv_microphone")
    private TextView tvMicroPhone;


    @Inject("iv_menu")
    private ImageView ivMenu;

    @Inject("lv_list")
    private ListView lvList;

    @Inject("tv_subtitle")
    private TextView tvSubTitle;

    //语聊房间信息
    private VoiceCheat roomInfo;

    //退出房间时使用的request
    private VoiceCheatRequest roomRequest;

    //加入房间成功后查询房间成员时使用的request
    private VoiceCheatRequest joinRequest;

    //点击麦克风按钮时使用的request
    private VoiceCheatRequest micRequest;

    /**
     * Shared by reference with memberAdapter and passed to the member manager screen; applyMembers
     * mutates it in place so the adapter sees each change.
     */
    private ArrayList<VoiceMemberUserInfo> members = new ArrayList<>();

    private VoiceMemberAdapter memberAdapter;

    public static Handler handler = new Handler();

    //是否为房主
    private boolean isOwner;

    /**
     * Set once the engine reports a join; onResume uses it to tell "room was left while paused"
     * apart from "join still pending".
     */
    private boolean joined = false;

    /**
     * Controls are wired on the first member refresh that lists the user, once isOwner is known,
     * and only that once.
     */
    private boolean firstLoad = true;


    private IXJVoiceAdapter.OnVoiceListener voiceListener = new IXJVoiceAdapter.OnVoiceListener() {
        @Override
        public void onUserJoin(int uid) {

        }

        @Override
        public void onUserOffline(int uid) {

        }

        // The engine uid is stored before the server join call, because joinRequest carries it to
        // the server.
        @Override
        public void onJoinChannelSuccess(int uid) {
            //处理加入房间成功的事件
            joinRequest.uid = uid;
            onJoined();
        }

        @Override
        public void addConnectSuc() {

        }

        @Override
        public void onAudioVolumeIndication(List volumeInfoList) {

        }

        @Override
        public void onKikOut() {
            //被踢出房间事件
            if (isFinishing() || isDestroyed()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });

        }

        @Override
        public void onLeaveChannel() {
            //退出房间事件
            if (isFinishing() || isDestroyed()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

    };

    /**
     * Reposts itself every 1000 ms until onPause removes it, so the subtitle and member list are
     * refreshed about once a second while the screen is visible.
     */
    private Runnable durationTicker = new Runnable() {
        @Override
        public void run() {
            // Only rooms with roomDurationStatus 100 get the running time, which matches the
            // subtitle being shown only in that case by startDurationTimer.
            if (roomInfo.roomDurationStatus == 100) {
                tvSubTitle.setText(roomInfo.getChannelTimeShow());
            }
            VoiceChannelManager.getInstance().maybeRefreshMembers();
            // The list is reapplied from the manager on every tick, whether or not
            // maybeRefreshMembers changed anything.
            refreshMembers();
            handler.postDelayed(durationTicker, 1000);
        }

    };

    /**
     * 提交当前的麦克风状态：开或关
     */
    private void sendMicStatus() {
        // With no lifecycleHelper the status is not sent; a failed send is ignored and the local
        // mic state is kept.
        if (lifecycleHelper == null) return;
        lifecycleHelper.execute(ApiCalls.updateMicrophoneStatus(micRequest), new HttpClient.ResponseCallback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse response) {
                AppLogger.getDefault().debug("更新麦克风状态");
            }

            @Override
            public void onFailure(XJNetworkException e) {

            }
        });
    }


    /**
     * 加入语聊房间
     */
    private void joinRoom() {

        if (lifecycleHelper == null) return;
        //再次请求后台获取语聊房间信息
        lifecycleHelper.execute(ApiCalls.joinVoiceRoom(joinRequest), new HttpClient.ResponseCallback<DataResponse<List<VoiceMemberUserInfo>>>() {
            @Override
            public void onSuccess(DataResponse<List<VoiceMemberUserInfo>> response) {
                // Members are only stored in the manager here; they reach the list on the next
                // ticker tick, through refreshMembers.
                VoiceChannelManager.getInstance().setMembers(response.data);
            }

            @Override
            public void onFailure(XJNetworkException e) {
                // A failed server join also leaves the engine channel, so the client is not left
                // in audio while the server has no record of the join.
                VoiceChannelManager.getInstance().leaveChannel();
                showToast("加入房间失败！");
            }
        });
    }

    /**
     * 加入房间的标识
     */
    private void onJoined() {
        // The flag is set before the finishing check, so onResume still sees the join even if the
        // server call is skipped.
        joined = true;
        if (isFinishing() || isDestroyed()) {
            return;
        }
        joinRoom();
    }

    private void refreshMembers() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // applyMembers touches views and the adapter, so it is forced onto the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<VoiceMemberUserInfo> memberList = VoiceChannelManager.getInstance().getMembers();
                applyMembers(memberList);
            }
        });
    }


    /**
     * 为所有的组件设置监听器
     */
    private void setupControls() {

        //本地也处理一波
        VoiceChannelManager.getInstance().applyChannelSettings(isOwner);
        updateMicIcon();
        updateVoiceIcon();

        ivVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceChannelManager.getInstance().toggleSpeaker();
                updateVoiceIcon();
            }
        });

        ivMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle first, then redraw from the manager's new state, then report that state
                // to the server, so icon and server both follow the manager.
                VoiceChannelManager.getInstance().toggleMicrophone();
                updateMicIcon();
                syncMicStatus();
            }
        });

        // Reports the mic state as it is after applyChannelSettings, before the user has touched
        // anything.
        syncMicStatus();

    }

    private void updateMenuIcon() {
        ivMenu.setVisibility(View.VISIBLE);
        // The owner's icon leads to member management and everyone else's icon leads to leaving;
        // the click handler in initViews makes the same split.
        if (isOwner) {
            ivMenu.setImageDrawable(ReflectResource.getInstance(this).getDrawable("ic_xj_setting"));
        } else {
            ivMenu.setImageDrawable(ReflectResource.getInstance(this).getDrawable("ic_xj_voice_out"));
        }
    }

    /**
     * All three requests carry the same roomId; only joinRequest later gets a uid and only
     * micRequest gets a microphoneStatus.
     */
    private void initRequests() {
        //roomRequest用于退出房间
        roomRequest = new VoiceCheatRequest();
        roomRequest.roomId = roomInfo.roomId;

        //joinRequest用于加入房间
        joinRequest = new VoiceCheatRequest();
        joinRequest.roomId = roomInfo.roomId;

        //micRequest用于按下麦克风按钮
        micRequest = new VoiceCheatRequest();
        micRequest.roomId = roomInfo.roomId;
    }

    @Override
    protected String getLayoutName() {
        return "activity_xj_voice_channel";
    }


    private void exitRoom() {
        sendExitRoom();
    }

    /**
     * 离开房间
     */
    private void sendExitRoom() {
        if (lifecycleHelper == null) return;

        // Only a successful server exit leaves the engine channel; on failure the user stays in
        // the room and audio keeps running.
        lifecycleHelper.execute(ApiCalls.exitVoiceRoom(roomRequest), new HttpClient.ResponseCallback<DataResponse<VoiceMemberUserInfo>>() {
            @Override
            public void onSuccess(DataResponse<VoiceMemberUserInfo> response) {
                showToast("退出房间成功！");
                VoiceChannelManager.getInstance().leaveChannel();
            }

            @Override
            public void onFailure(XJNetworkException e) {
                showToast("退出房间失败！");
            }
        });
    }

    private void updateMicIcon() {
        boolean micStatus = VoiceChannelManager.getInstance().isMicEnabled();
        AppLogger.getDefault().debug("麦克风状态：" + micStatus);
        // The label names the action a tap will perform, so an enabled mic shows the "turn off"
        // text.
        tvMicroPhone.setText(micStatus ? "关闭麦克风" : "开启麦克风");
        Drawable micImage = micStatus ? ReflectResource.getInstance(this).getDrawable("ic_xj_microphone") : ReflectResource.getInstance(this).getDrawable("ic_xj_microphone_close");
        ivMicrophone.setImageDrawable(micImage);
    }

    private void updateVoiceIcon() {
        boolean voiceStatus = VoiceChannelManager.getInstance().isSpeakerOn();
        AppLogger.getDefault().debug("声音状态：" + voiceStatus);
        tvVoice.setText(voiceStatus ? "关闭听筒" : "开启听筒");
        Drawable voiceImage = voiceStatus ? ReflectResource.getInstance(this).getDrawable("ic_xj_voice") : ReflectResource.getInstance(this).getDrawable("ic_xj_voice_close");
        ivVoice.setImageDrawable(voiceImage);
    }


    /**
     * Called after a fresh join and from onResume; it sets subtitle visibility from
     * roomDurationStatus before the first tick fires one second later.
     */
    private void startDurationTimer() {
        if (roomInfo == null) {
            return;
        }
        if (roomInfo.roomDurationStatus != 100) {
            tvSubTitle.setVisibility(View.GONE);
        } else {
            tvSubTitle.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(durationTicker, 1000);
    }

    /**
     * Skipped when the manager has no current room or before initRequests has run; enabled maps to
     * "100" and disabled to "101", the same encoding the create page uses.
     */
    private void syncMicStatus() {
        if (VoiceChannelManager.getInstance().getCurrentCheat() == null) {
            return;
        }
        if (micRequest == null) {
            return;
        }
        micRequest.microphoneStatus = VoiceChannelManager.getInstance().isMicEnabled() ? "100" : "101";
        sendMicStatus();
    }

    @Override
    protected void initViews() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //成员适配器
        memberAdapter = new VoiceMemberAdapter(ActivityTracker.getInstance().getActivity(), members, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int type) {
                VoiceChannelManager.getInstance().toggleNoListen(members.get(position));
            }
        });
        lvList.setAdapter(memberAdapter);

        //右上角菜单点击事件，房主时跳转到成员管理页面，非房主点击时退出房间。
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isOwner stays false until a member refresh lists the current user, so a tap
                // before that exits the room even for the owner.
                if (isOwner) {
                    //房主时跳转到成员管理页面
                    startActivity(XJVoiceMemberManagerActivity.createIntent(XJVoiceChannelActivity.this, roomInfo, members));
                } else {
                    //非房主点击时退出房间
                    exitRoom();
                }

            }
        });

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomInfo == null) {
                    return;
                }
                AppUtils.copy(XJVoiceChannelActivity.this, roomInfo.roomId);
                showToast("房间ID复制成功！");
            }
        });
    }


    public static Intent createIntent(Activity context, VoiceCheat roomInfo) {
        Intent intent = new Intent(context, XJVoiceChannelActivity.class);
        intent.putExtra("entity", roomInfo);
        return intent;
    }

    @Override
    protected void initData() {
        // Reads the extra under the same "entity" key that createIntent writes.
        roomInfo = (VoiceCheat) getIntent().getSerializableExtra("entity");
        //如果语聊房间信息为空，就退出
        if (roomInfo == null) {
            finish();
            return;
        }
        tvTitle.setText("房间ID: " + roomInfo.roomId);
        initRequests();

        VoiceChannelManager.getInstance().requestRecordPermission(ActivityTracker.getInstance().getActivity(), new OnJoinResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    //如果当前已有房间，说明已经加入房间了
                    if (VoiceChannelManager.getInstance().getCurrentCheat() != null) {
                        return;
                    }
                    //还没加入房间时，就加入
                    boolean result = VoiceChannelManager.getInstance().joinChannel(roomInfo);
                    if (result) {
                        startDurationTimer();
                    } else {
                        showToast("加入房间失败");
                        finish();
                    }
                } else {
                    showToast("加入房间失败");
                    finish();
                }
            }
        });
        // Cleared again in onDestroy, so the manager's events stop reaching this activity once it
        // is destroyed.
        VoiceChannelManager.getInstance().setVoiceListener(voiceListener);
    }


    /**
     * The shared list is cleared and refilled in place; a null input leaves it empty. Example: for
     * [A with roomRole 101, me with roomRole 100], me gets isMe, isOwner becomes true, listed is
     * true, and on the first such call setupControls runs. When the user is absent, isOwner keeps
     * its previous value.
     */
    private void applyMembers(List<VoiceMemberUserInfo> members) {
        this.members.clear();
        if (members != null) {
            this.members.addAll(members);
        }

        //遍历房间成员，找到自己，如果是房主，就把自己设置成房主
        UserInfo me = UserSession.getCachedUser();
        boolean listed = false;
        for (VoiceMemberUserInfo item : this.members) {
            // Matching is by login name against the cached user; with no cached user, no entry is
            // marked and the controls are never wired.
            if (me != null && me.getLoginName().equals(item.getLoginName())) {
                item.isMe = true;
                isOwner = item.roomRole == 100;
                listed = true;
            }
        }
        memberAdapter.notifyDataSetChanged();

        //房主更换菜单图标
        updateMenuIcon();


        if (firstLoad && listed) {
            setupControls();
            firstLoad = false;
        }
    }


    /**
     * 展示Toast
     */
    private void showToast(String content) {
        ToastUtil.showToast(ActivityTracker.getInstance().getActivity(), content, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VoiceChannelManager.getInstance().setVoiceListener(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ticker while paused; onResume reposts it if a room is still current.
        handler.removeCallbacks(durationTicker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a current room, icons and ticker are restored. With none after a join, the room
        // ended while paused, so the screen closes. With none before a join, the pending join is
        // left to continue.
        if (VoiceChannelManager.getInstance().getCurrentCheat() != null) {
            updateMicIcon();
            updateVoiceIcon();
            startDurationTimer();
        } else {
            if (joined) {
                finish();
            }
        }
    }

}
