/*
 * Shows the user center page: avatar, login name, coin balance, a menu built from config flags,
 * and a panel for the current voice room. Each onResume refreshes the user data and the voice
 * panel, then starts the socket a little later with the static handler. onPause closes the socket
 * again. When the handler receives message 8195, it redraws the menu through the static activity
 * and adapter. The voice buttons first change state in VoiceChannelManager, then report it to the
 * server through loader, and voiceListener brings channel events back to this page.
 */
package com.calvira.sdk.function.usercenter.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.ApiCalls;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.AvatarLoader;
import com.calvira.sdk.BallManager;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.OnMenuClickListener;
import com.calvira.sdk.PayManager;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.SocketClient;
import com.calvira.sdk.UiRouter;
import com.calvira.sdk.UserCenterMenuAdapter;
import com.calvira.sdk.UserCoinLoader;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.VoiceChannelManager;
import com.calvira.sdk.base.voice.IXJVoiceAdapter;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.VoiceCheat;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.base.BaseMvpFragment;
import com.calvira.sdk.function.http.response.GetUserCoinResponse;
import com.calvira.sdk.function.http.response.XJUserCenterMainItem;
import com.calvira.sdk.function.usercenter.view.XjToolbarView;
import com.calvira.sdk.function.usercenter.view.XjUserMainView;
import com.calvira.sdk.http.request.VoiceCheatRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.StringUtils;
import com.calvira.sdk.util.common.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息主 Fragment
 */
public class XJUserCenterMainFragment extends BaseMvpFragment<UserCoinLoader.UserCoinView, UserCoinLoader> implements View.OnClickListener, UserCoinLoader.UserCoinView {

    /**
     * 主界面
     */
    @Inject("view_main")
    XjUserMainView mMainView;

    /**
     * 自定义 ToolBar
     */
    @Inject("tool_bar")
    XjToolbarView mToolBar;

    /**
     * Toggled by the eye view and reapplied to the coin view on every refresh, so the chosen
     * masking survives reloads.
     */
    private boolean showPassword = false;//是否明文显示

    /**
     * Set only in setupMenu and only for users who are not overseas users.
     */
    private boolean hasBoundPhone;//是否绑定手机号

    /**
     * These are static so that the static handler can reach them. They are shared by every
     * instance; onDestroy clears them when they are still this page's.
     */
    private static UserCenterMenuAdapter menuAdapter;

    private ImageView microphoneButton;//开麦按钮
    private ImageView outChannelButton;//退出房间按钮
    private VoiceCheatRequest voiceCheatRequest;//开麦关麦请求对象
    private TextView nameView;//名字view
    /**
     * Set in initData from ActivityTracker. The handler uses it to reach the UI thread.
     */
    private static Activity activity;

    /**
     * Handed to SocketClient.startSocket in onResume, so socket messages arrive here.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what equal to 8195 cause a menu redraw; all others are ignored.
            if (msg.what == 8195) {
                if (activity != null) {
                    // Posting through the activity runs the adapter refresh on the UI thread,
                    // whatever looper the handler itself runs on.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (menuAdapter != null) menuAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    };

    @Override
    protected String getLayoutName() {
        return "dialog_user_center_main";
    }

    @Override
    protected void initView() {
        if (mToolBar != null) {
            mToolBar.setChangeStyle(false);
            mToolBar.setTitle("用户中心");
        }
        // The one request object that toggleMicrophone reuses, with its fields overwritten on each
        // call.
        voiceCheatRequest = new VoiceCheatRequest();
    }

    /**
     * Registered with VoiceChannelManager in refreshVoiceView only while a room is current.
     */
    private IXJVoiceAdapter.OnVoiceListener voiceListener = new IXJVoiceAdapter.OnVoiceListener() {
        @Override
        public void onAudioVolumeIndication(List uids) {
            String tip = VoiceChannelManager.getInstance().getSpeakingTip(uids);
            // An empty tip leaves the previous text in the name view.
            if (TextUtils.isEmpty(tip)) {
                return;
            }
            nameView.setText(tip);
        }
        @Override
        public void onJoinChannelSuccess(int uid) {
        }
        @Override
        public void onUserJoin(int uid) {

        }

        @Override
        public void onUserOffline(int uid) {

        }
        @Override
        public void addConnectSuc() {

        }
        @Override
        public void onKikOut() {
            // After a kick-out the panel is re-evaluated and hides itself if no room is current
            // any more.
            refreshVoiceView();
        }
        @Override
        public void onLeaveChannel() {
            // A leave event goes through leaveChannel, which also tells the server before the
            // local channel is left.
            leaveChannel();
        }
    };


    @Override
    protected void initData() {
        // Without the main view nothing is wired, and the voice buttons stay null.
        if (mMainView == null) {
            return;
        }
        activity = ActivityTracker.getInstance().getActivity();
        mMainView.eyeView.setOnClickListener(this);
        mMainView.rechargeView.setOnClickListener(this);
        mMainView.hideBallView.setOnClickListener(this);

        // The voice widgets are looked up by name inside voiceLayout, not in the fragment's root
        // layout.
        nameView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getWidgetView(mMainView.voiceLayout, "tv_name");
        microphoneButton = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getWidgetView(mMainView.voiceLayout, "iv_microphone");
        outChannelButton = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getWidgetView(mMainView.voiceLayout, "iv_out_channel");
        microphoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleMicrophone();
            }
        });

        outChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveChannel();
            }
        });
    }

    @Override
    protected UserCoinLoader createPresenter() {
        return new UserCoinLoader();
    }

    @Override
    public void onClick(View v) {
        // 切换明文/隐藏显示
        if (v.getId() == mMainView.eyeView.getId()) {
            // The flag flips before it is applied, so each tap alternates between hidden and plain
            // display of the coin view.
            showPassword = !showPassword;
            ViewUtil.isShowPassword(ActivityTracker.getInstance().getActivity(), mMainView.coinView, showPassword, mMainView.eyeView);
        }
        // 微币充值
        else if (v.getId() == mMainView.rechargeView.getId()) {
            PayManager.getInstance().startPlatformCoinPay(ActivityTracker.getInstance().getActivity());
        }
        // 悬浮球
        else if (v.getId() == mMainView.hideBallView.getId()) {
            BallManager.hideBall();
            // Recording the status in the shared config lets other code that reads
            // suspendedBallStatus see that the ball was hidden here.
            SdkConfig.config.suspendedBallStatus = "101";

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The main view adapts to the new configuration before the early return, so it happens
        // even when the activity is finishing.
        mMainView.applyConfiguration(newConfig);

        if (ActivityTracker.getInstance().getActivity() == null || ActivityTracker.getInstance().getActivity().isFinishing()) {
            return;
        }

        // initData looks up the voice views and attaches the listeners again, and refreshUserInfo
        // rebuilds the menu for the new configuration.
        initData();
        refreshUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is true only when both red-dot statuses are "100"; startSocket in onResume gets
        // the same expression.
        SocketClient.getInstance().closeSocket("100".equals(SdkConfig.config.cimRedDotStatus) && "100".equals(SdkConfig.config.cimRedDotPersonalCenterStatus));


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity == getActivity()) {
            activity = null;
            menuAdapter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows changes made on other screens, such as a bound phone or
        // a new balance.
        refreshUserInfo();
        refreshVoiceView();

        if (mToolBar != null) {
            mToolBar.refresh();
        }
        // The socket starts 500 ms after resume, on the thread that called onResume, unless the
        // page was paused meanwhile (the next resume starts it).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the page was paused during the 500 ms wait, the start is skipped, so it
                // cannot run after the close in onPause.
                if (!isResumed()) return;
                SocketClient.getInstance().startSocket(handler, "100".equals(SdkConfig.config.cimRedDotStatus) && "100".equals(SdkConfig.config.cimRedDotPersonalCenterStatus));
            }
        }, 500);
    }


    private void refreshUserInfo() {

        UserInfo info = UserSession.getCachedUser();
        // With no cached user, the whole refresh is skipped, including the coin request and the
        // menu.
        if (info == null) {
            return;
        }

        new AvatarLoader().load(info.getAvatar(), mMainView.avatarView);

        mMainView.loginNameView.setText(info.getLoginName());

        // A showHeartCoins value of 101 hides both the coin row and the recharge button; any other
        // value shows both.
        if (101 == SdkConfig.config.showHeartCoins) {
            mMainView.coinLayout.setVisibility(View.GONE);
            mMainView.rechargeView.setVisibility(View.GONE);
        } else {
            mMainView.coinLayout.setVisibility(View.VISIBLE);
            mMainView.rechargeView.setVisibility(View.VISIBLE);
        }

        // The balance arrives later through showUserCoin; until then the coin view keeps its old
        // text.
        presenter.loadUserCoin(getActivity());
        ViewUtil.isShowPassword(ActivityTracker.getInstance().getActivity(), mMainView.coinView, showPassword, mMainView.eyeView);
        // The menu is rebuilt on every refresh, which replaces the static menuAdapter.
        setupMenu(info);
    }

    private void refreshVoiceView() {
        // With no current room the panel is hidden and no voice listener is registered.
        if (VoiceChannelManager.getInstance().getCurrentCheat() == null) {
            mMainView.voiceLayout.setVisibility(View.GONE);
            return;
        }
        mMainView.voiceLayout.setVisibility(View.VISIBLE);
        VoiceChannelManager.getInstance().setVoiceListener(voiceListener);
        updateMicrophoneIcon();
        // Admins see the kick-out icon and others see the leave icon, but both buttons call
        // leaveChannel.
        if (VoiceChannelManager.getInstance().isAdmin) {
            outChannelButton.setImageDrawable(ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getDrawable("ic_xj_kickout"));
        } else {
            outChannelButton.setImageDrawable(ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getDrawable("ic_xj_voice_out"));
        }
    }

    //退出房间
    private void leaveChannel() {
        // Does nothing when no room is current.
        final VoiceCheat voiceCheat = VoiceChannelManager.getInstance().getCurrentCheat();
        if (voiceCheat == null) {
            return;
        }
        // A new request carrying only the room id is built for each exit.
        VoiceCheatRequest request = new VoiceCheatRequest();
        request.roomId = voiceCheat.roomId;
        loader.execute(ApiCalls.exitVoiceRoom(request), new HttpClient.ResponseCallback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse baseData) {
                showToast("退出房间成功！");
                // The local channel is left only after the server confirms; on failure the user
                // stays in the room and only a toast appears.
                VoiceChannelManager.getInstance().leaveChannel();
                //刷新 UI
                refreshVoiceView();
            }

            @Override
            public void onFailure(XJNetworkException e) {
                showToast("退出房间失败！");
            }
        });
    }

    //更新麦克风状态图标
    private void updateMicrophoneIcon() {

        // The icon follows VoiceChannelManager's current mic state, not the last server reply.
        int index = VoiceChannelManager.getInstance().isMicEnabled() ? ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getDrawableId("ic_xj_microphone_status_1") :
                ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getDrawableId("ic_xj_microphone_status_3");
        microphoneButton.setImageResource(index);
    }

    //控制麦克风
    private void toggleMicrophone() {
        final VoiceCheat voiceCheat = VoiceChannelManager.getInstance().getCurrentCheat();
        if (voiceCheat == null) {
            return;
        }
        // The local mic state and its icon change before the request is sent. The failure callback
        // does nothing, so a failed request leaves the local toggle in place.
        VoiceChannelManager.getInstance().toggleMicrophone();
        //更新麦克风状态图标
        updateMicrophoneIcon();
        voiceCheatRequest.roomId = voiceCheat.roomId;
        // The status is read after the toggle: "100" when the mic is now enabled, "101" otherwise.
        voiceCheatRequest.microphoneStatus = VoiceChannelManager.getInstance().isMicEnabled() ? "100" : "101";
        loader.execute(ApiCalls.updateMicrophoneStatus(voiceCheatRequest), new HttpClient.ResponseCallback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse baseData) {
                AppLogger.getDefault().debug("更新麦克风状态");
            }

            @Override
            public void onFailure(XJNetworkException e) {

            }
        });
    }

    /**
     * 设置用户中心菜单
     */
    private void setupMenu(final UserInfo userInfo) {
        // Each item's first argument is the type id that UiRouter.navigate receives on click. With
        // every flag "100", a user who is not an overseas user and a new bound mobile, the order
        // is 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 10.
        Config config = SdkConfig.config;
        List<Object> items = new ArrayList<>();

        //非海外用户 和 后台配置绑定手机号
        if (!"100".equals(UserSession.getCachedUser().getOverseaUser())) {

            // The phone item appears only for users who are not overseas users and only when the
            // binding status is "100"; its label depends on whether a mobile is already bound.
            hasBoundPhone = userInfo.hasBindMobileNo();
            String labelPhone = hasBoundPhone ? "换绑手机号" : "绑定手机号";
            //后台控制
            if ("100".equals(SdkConfig.config.suspendedBallBindingPhoneStatus)) {
                XJUserCenterMainItem itemPhone = new XJUserCenterMainItem(1, labelPhone, "ic_xj_bind_phone");
                items.add(itemPhone);
            }
        }

        // Only an isCertification of "1" counts as certified, which changes both the label and the
        // icon.
        boolean isAtte = "1".equals(userInfo.getIsCertification());
        String labelIsAtte = isAtte ? "已认证" : "实名认证";
        XJUserCenterMainItem itemAtte = new XJUserCenterMainItem(2, labelIsAtte, isAtte ? "ic_xj_atte_suc" : "ic_xj_attestaction");
        items.add(itemAtte);

        // The password item needs a non-null new bound mobile; hasChangePwd picks between the
        // change and set labels.
        if (UserSession.getCachedUser() != null && !StringUtils.isNull(UserSession.getCachedUser().getNewBindMobileNo())) {
            if (UserSession.getCachedUser().hasChangePwd) {
                XJUserCenterMainItem itemPsd = new XJUserCenterMainItem(3, "修改/忘记密码", "ic_xj_edit_psd");
                items.add(itemPsd);
            } else {
                XJUserCenterMainItem itemPsd = new XJUserCenterMainItem(3, "设置密码", "ic_xj_edit_psd");
                items.add(itemPsd);
            }
        }

        // The login management, customer service and gift center items are always present, and
        // customer service reuses the login management icon.
        XJUserCenterMainItem itemManager = new XJUserCenterMainItem(4, "登陆管理", "ic_xj_login_manager");
        items.add(itemManager);

        if ("100".equals(SdkConfig.config.actCodeStatus)) {
            XJUserCenterMainItem itemActCode = new XJUserCenterMainItem(5, "激活码", "ic_xj_act_code");
            items.add(itemActCode);
        }
        XJUserCenterMainItem itemKF = new XJUserCenterMainItem(6, "人工客服", "ic_xj_login_manager");
        items.add(itemKF);

        if ("100".equals(SdkConfig.config.gameSpeedStatus)) {
            XJUserCenterMainItem itemSpeed = new XJUserCenterMainItem(7, "加速器", "ic_xj_speed");
            items.add(itemSpeed);
        }

        XJUserCenterMainItem itemMyGift = new XJUserCenterMainItem(8, "礼包中心", "ic_gift");
        items.add(itemMyGift);

        if ("100".equals(SdkConfig.config.suspendedBallPrivacyStatus)) {
            XJUserCenterMainItem itemPrivacyPolicy = new XJUserCenterMainItem(9, "隐私政策", "ic_privacy_policy");
            items.add(itemPrivacyPolicy);
        }

        if ("100".equals(SdkConfig.config.accountDestroyStatu)) {
            XJUserCenterMainItem itemAccountDestroy = new XJUserCenterMainItem(11, "账号注销", "ic_xj_account_destroy");
            items.add(itemAccountDestroy);
        }

        // Unlike the string flags above, teamRoomStatus is compared as an int, and its item is
        // added after account deletion, with id 10 after id 11.
        if (config.teamRoomStatus == 100) {
            XJUserCenterMainItem itemVoice = new XJUserCenterMainItem(10, "语音对战", "ic_xj_voice_battle");
            items.add(itemVoice);
        }

        menuAdapter = new UserCenterMenuAdapter(ActivityTracker.getInstance().getActivity(), items, new OnMenuClickListener() {
            @Override
            public void onMenuClick(int type) {
                // The click is tracked even when navigation is then skipped for lack of an
                // activity.
                EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_CLICK, "用户中心菜单点击", "ball_menu_click", "type = " + type);
                Activity context = ActivityTracker.getInstance().getActivity();
                if (context != null) {
                    UiRouter.navigate(context, type);
                }
            }
        });
        // The adapter is stored in the static field first, so the handler's redraw reaches this
        // menu.
        mMainView.menuListView.setAdapter(menuAdapter);
    }

    @Override
    public void showUserCoin(GetUserCoinResponse coinResponse) {
        // A null response or null data keeps the balance shown before.
        if (coinResponse != null && coinResponse.getData() != null) {
            mMainView.coinView.setText(coinResponse.getData());
        }
    }

    @Override
    protected UserCoinLoader.UserCoinView createView() {
        // Returning this lets the presenter deliver the balance to showUserCoin.
        return this;
    }
}
