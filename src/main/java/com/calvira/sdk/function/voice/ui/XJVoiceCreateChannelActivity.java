/*
 * Collects a room name and three checkbox flags into one request, each flag encoded as "100" when
 * checked and "101" when not. It posts the request through ApiCalls.createVoiceRoom, opens the
 * voice room screen with the returned VoiceCheat, and closes itself. A failed request or empty
 * response shows nothing and leaves the form in place.
 */
package com.calvira.sdk.function.voice.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvira.sdk.ApiCalls;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.entity.VoiceCheat;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.VoiceCheatRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;

/**
 * 创建房间的页面
 */
public class XJVoiceCreateChannelActivity extends BaseXJActivity {


    @Inject("tv_back")
    private TextView tvBack;

    @Inject("tv_title")
    private TextView tvTitle;

    @Inject("cb_voice_status")
    private CheckBox cbVoiceStatus;

    @Inject("cb_show_time")
    private CheckBox cbShowTime;

    @Inject("cb_microphone_status")
    private CheckBox cbMicrophoneStatus;

    @Inject("et_channel_name")
    private EditText etChannelName;

    @Inject("btn_create")
    private Button btnCreate;

    //申请房间和后台交互的request
    private VoiceCheatRequest createRequest;

    @Override
    protected String getLayoutName() {
        return "activity_xj_voice_create_channel";
    }

    public static Intent createIntent(Activity context) {
        return new Intent(context, XJVoiceCreateChannelActivity.class);
    }

    @Override
    protected void initViews() {
        tvTitle.setText("创建房间");
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String roomName = etChannelName.getText().toString();
                //过滤房间名为空的情况
                if (TextUtils.isEmpty(roomName)) {
                    ToastUtil.showToast("请输入正确的房间名称！", XJVoiceCreateChannelActivity.this);
                    return;
                }
                createRequest.roomName = roomName;

                //加入房间的状态，勾选为100，不勾选为101
                createRequest.joinRoomStatus = cbVoiceStatus.isChecked() ? "100" : "101";
                //房间时长的显示状态，100显示时长，101不显示时长
                createRequest.roomDurationStatus = cbShowTime.isChecked() ? "100" : "101";
                //麦克风开启或者关闭的状态，100开启麦克风，101关闭麦克风
                createRequest.microphoneStatus = cbMicrophoneStatus.isChecked() ? "100" : "101";

                createRoom();
            }
        });

    }

    /**
     * 创建房间
     */
    private void createRoom() {
        //创建房间
        lifecycleHelper.execute(ApiCalls.createVoiceRoom(createRequest), new HttpClient.ResponseCallback<DataResponse<VoiceCheat>>() {
            @Override
            public void onSuccess(DataResponse<VoiceCheat> response) {
                //申请房间成功
                openChannel(response.data);
            }

            @Override
            public void onFailure(XJNetworkException e) {

            }
        });
    }

    @Override
    protected void initData() {
        createRequest = new VoiceCheatRequest();
    }

    private void openChannel(VoiceCheat channelInfo) {
        // An empty response body leaves the user on the form instead of opening a room with no
        // data.
        if (channelInfo == null) {
            return;
        }
        //跳转到语聊房页面
        startActivity(XJVoiceChannelActivity.createIntent(XJVoiceCreateChannelActivity.this, channelInfo));
        //关闭当前页面
        finish();
    }
}
