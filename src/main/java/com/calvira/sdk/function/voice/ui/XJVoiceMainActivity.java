/*
 * The voice lobby page: a back label that closes it, and two buttons that open the create-room and
 * search-room activities. It keeps no state, and initData has nothing to load.
 */
package com.calvira.sdk.function.voice.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.resource.Inject;

/**
 * 语音对战大厅：没有当前房间时的入口，可以创建房间或搜索房间加入
 */
public class XJVoiceMainActivity extends BaseXJActivity {

    @Inject("tv_back")
    private TextView tvBack;

    @Inject("tv_title")
    private TextView tvTitle;

    @Inject("btn_create_room")
    private Button btnCreateRoom;

    @Inject("btn_search_room")
    private Button btnSearchRoom;

    public static Intent createIntent(Activity context) {
        return new Intent(context, XJVoiceMainActivity.class);
    }

    @Override
    protected String getLayoutName() {
        return "activity_xj_voice_main";
    }

    @Override
    protected void initViews() {
        // Set in code, so this replaces any text the layout gives tv_title.
        tvTitle.setText("语音对战");
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each room page starts on top of this lobby without closing it, so pressing back on a
        // room page returns here.
        btnCreateRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(XJVoiceCreateChannelActivity.createIntent(XJVoiceMainActivity.this));
            }
        });
        btnSearchRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(XJVoiceSearchChannelActivity.createIntent(XJVoiceMainActivity.this));
            }
        });
    }

    @Override
    protected void initData() {
    }
}
