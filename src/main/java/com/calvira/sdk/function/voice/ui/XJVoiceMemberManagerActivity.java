/*
 * Lets the user manage the other members of a voice room: it reads the room entity and member list
 * from the launching intent, drops the current user, and shows the rest in a list. Members ticked
 * one by one, or all at once with the select-all box, are sent in one kick-out request, and on
 * success they are removed from the shared list and the adapter is refreshed. The menu icon sends
 * an exit request for the room, leaves the voice channel and closes the page. Both request objects
 * are built from the room id in initData, and the click handlers use them afterwards.
 */
package com.calvira.sdk.function.voice.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvira.sdk.ApiCalls;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.VoiceChannelManager;
import com.calvira.sdk.VoiceChannelUserAdapter;
import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.entity.VoiceCheat;
import com.calvira.sdk.entity.VoiceMemberUserInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.VoiceCheatRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音成员管理页面
 */

public class XJVoiceMemberManagerActivity extends BaseXJActivity
{
    /**
     * Request for the menu's dissolve action; it carries only the room id, set in initRequests.
     */
    private VoiceCheatRequest dissolveRequest;

    @Inject("tv_back")
    private TextView tvBack;

    @Inject("tv_title")
    private TextView tvTitle;

    @Inject("iv_menu")
    private ImageView ivMenu;

    @Inject("lv_list")
    private ListView lvList;

    @Inject("btn_remove")
    private Button btnRemove;

    @Inject("cb_select_all")
    private CheckBox cbSelectAll;

    @Inject("tv_forbidden_speech")
    private TextView tvForbiddenSpeech;


    @Inject("tv_remove")
    private TextView tvMove;

    private VoiceChannelUserAdapter memberAdapter;

    /**
     * Members other than the current user, the same list object given to the adapter; any edit
     * needs notifyDataSetChanged before the rows change.
     */
    private List memberList;

    private VoiceCheat voiceCheat;

    /**
     * Reused for every removal: each click overwrites its login-name list, and onSuccess reads
     * that list again to decide which rows to drop.
     */
    private VoiceCheatRequest kickOutRequest;

    private void showToast(String message){
        // The toast is shown on whichever activity the tracker reports, which need not be this
        // one.
        ToastUtil.showToast(ActivityTracker.getInstance().getActivity(), message, Toast.LENGTH_SHORT);
    }

    /**
     * 获取被选中的成员的username
     */
    private List getSelectedLoginNames() {
        // Collects the login names of ticked rows in list order; it is empty when nothing is
        // ticked, and the remove button then does nothing.
        List<String> usernames = new ArrayList<>();
        for (Object obj : memberList) {
            VoiceMemberUserInfo member = (VoiceMemberUserInfo) obj;
            if (member.isSelect) {
                usernames.add(member.getLoginName());
            }
        }
        return usernames;
    }

    private void setupMenuButton(){
        ivMenu.setVisibility(View.VISIBLE);
        // The kick-out icon is looked up by resource name at runtime.
        Drawable drawable = ReflectResource.getInstance(this).getDrawable("ic_xj_kickout");
        ivMenu.setImageDrawable(drawable);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissolveRoom();
            }
        });
    }

    private void loadMembers(){
        // Reads the members that createIntent put under "list"; the current user is left out so
        // they cannot tick or remove themselves, e.g. [me, A, B] becomes [A, B].
        List voiceUsers = (List) getIntent().getSerializableExtra("list");

        memberList = new ArrayList<>();
        for (Object obj : voiceUsers) {
            VoiceMemberUserInfo user = (VoiceMemberUserInfo) obj;
            if (!user.isMe) {
                memberList.add(user);
            }
        }
    }

    private void initRequests() {
        dissolveRequest = new VoiceCheatRequest();
        dissolveRequest.roomId = voiceCheat.roomId;

        kickOutRequest = new VoiceCheatRequest();
        kickOutRequest.roomId = voiceCheat.roomId;
    }

    private void kickOutSelected() {
        // Requests run through lifecycleHelper; when it is null the removal does nothing.
        if (lifecycleHelper == null) return;

        lifecycleHelper.execute(ApiCalls.kickOutVoiceMembers(kickOutRequest), new HttpClient.ResponseCallback<DataResponse>() {

            @Override
            public void onSuccess(DataResponse result) {
                // Keeps only members whose login name was not sent, e.g. list [A, B, C] with
                // kick-out names [B] leaves [A, C].
                List newList = new ArrayList();
                for (Object obj : memberList) {
                    boolean kicked = false;
                    VoiceMemberUserInfo temp = (VoiceMemberUserInfo) obj;
                    for (String username : kickOutRequest.kickOutLoginName) {
                        if (temp.getLoginName().equals(username)) {
                            kicked = true;
                        }
                    }

                    if (!kicked) {
                        newList.add(temp);
                    }
                }
                // The list is changed in place rather than replaced, so it stays the same object
                // that was handed to the adapter.
                memberList.clear();
                memberList.addAll(newList);

                if (memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(XJNetworkException error) {
                showToast("移除成员失败！");
            }
        });


    }

    /**
     * 解散房间
     */
    private void dissolveRoom() {
        if (lifecycleHelper == null) return;

        lifecycleHelper.execute(ApiCalls.exitVoiceRoom(dissolveRequest), new HttpClient.ResponseCallback<DataResponse>() {

            @Override
            public void onSuccess(DataResponse result) {
                // The voice channel is left only after the server confirms, and then the page
                // closes.
                VoiceChannelManager.getInstance().leaveChannel();
                showToast("解散房间成功！");
                finish();
            }

            @Override
            public void onFailure(XJNetworkException error) {
                // On failure the page stays open.
                showToast("解散房间失败！");
            }
        });

    }

    @Override
    protected String getLayoutName()
    {
        return "activity_xj_voice_member_manager";
    }

    @Override
    protected void initData() {
        // If the room entity is missing, the page finishes before the requests or adapter are
        // built.
        voiceCheat = (VoiceCheat) getIntent().getSerializableExtra("entity");
        loadMembers();
        if (voiceCheat == null) {
            finish();
            return;
        }
        initRequests();
        memberAdapter = new VoiceChannelUserAdapter(this, memberList);
        lvList.setAdapter(memberAdapter);
    }

    @Override
    protected void initViews() {
        tvTitle.setText("设置");
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List usernames = getSelectedLoginNames();
                if (usernames.isEmpty()) {
                    return;
                }
                // Set just before the call, so onSuccess compares rows against exactly these
                // names.
                kickOutRequest.kickOutLoginName = usernames;
                kickOutSelected();
            }
        });

        cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean newState) {
                // Ticks or unticks every listed member except the current user, then redraws the
                // rows.
                for (Object obj : memberList) {
                    VoiceMemberUserInfo member = (VoiceMemberUserInfo) obj;
                    if (!member.isMe) {
                        member.isSelect = newState;
                    }
                }
                memberAdapter.notifyDataSetChanged();
            }
        });

        setupMenuButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page whenever it leaves the foreground, so it is never resumed and must be
        // reopened through createIntent.
        finish();
    }

    /**
     * Builds the intent with the two extras initData reads: "entity" for the room and "list" for
     * members, whose elements must be VoiceMemberUserInfo.
     */
    public static Intent createIntent(Activity caller, VoiceCheat voiceCheat, ArrayList voiceUsers ) {
        Intent intent = new Intent(caller, XJVoiceMemberManagerActivity.class);
        intent.putExtra("entity", voiceCheat);
        intent.putExtra("list", voiceUsers);

        return intent;
    }
}
