/*
 * Shows gifts for claiming, with the player's roles loaded alongside them. initView starts both
 * GameRoleService queries. showRoleInfo stores the roles, and showGifts builds a GiftCenterAdapter
 * whose receive click either opens RoleSelectDialog or calls receiveGift. After a role is
 * confirmed or a gift is received, the gift list is queried again with SdkConfig.giftRoleId. The
 * gifts appear in a grid in landscape and in a list in portrait.
 */
package com.calvira.sdk.function.usercenter.ui;

import android.content.res.Configuration;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.BallManager;
import com.calvira.sdk.GameRoleService;
import com.calvira.sdk.RoleSelectDialog;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.function.base.BaseMvpFragment;
import com.calvira.sdk.function.http.response.GetServerGameRoleInfoDataListResponse;
import com.calvira.sdk.function.http.response.GetServerGameRoleInfoDataResponse;
import com.calvira.sdk.function.http.response.GiftDataResponse;
import com.calvira.sdk.function.usercenter.view.XjToolbarViewGiftCenter;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.util.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists gifts and claims them for a role. Roles come from queryRoleInfo, and the gift list arrives
 * through showGifts.
 */
public class XJUserCenterGiftCenterFragment extends BaseMvpFragment<GameRoleService.GameRoleView, GameRoleService> implements GameRoleService.GameRoleView, RoleSelectDialog.OnConfirmListener {

    @Inject("tool_bar")
    private XjToolbarViewGiftCenter mToolBar;

    @Inject("list_view")
    private ListView listView;

    @Inject("gridView")
    private GridView gridView;

    private GiftCenterAdapter giftAdapter;

    /**
     * This is set only by a reply with a non-empty list, and stays null until then; it is passed
     * as it stands to RoleSelectDialog.
     */
    private List roleList;

    @Override
    protected String getLayoutName() {
        return "fragment_user_center_gift_center";
    }

    @Override
    protected void initView() {
        mToolBar.setChangeStyle(false);
        mToolBar.setTitle("礼包中心");

        // Both queries are started together. If roleList is still null when a claim is made with a
        // non-empty giftRoleId, the claim does nothing.
        presenter.queryGifts(ActivityTracker.getInstance().getActivity(), SdkConfig.giftRoleId);
        presenter.queryRoleInfo(getActivity());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected GameRoleService createPresenter() {
        return new GameRoleService();
    }

    @Override
    protected GameRoleService.GameRoleView createView() {
        return this;
    }

    @Override
    public void showMyGifts(List gifts) {

    }

    @Override
    public void showRoleInfo(GetServerGameRoleInfoDataResponse roleInfo) {
        if (roleInfo != null) {
            // A null or empty reply keeps the previous roleList instead of clearing it.
            if (roleInfo.getList() != null && roleInfo.getList().size() > 0) {
                this.roleList = roleInfo.getList();
            }
        }
    }

    @Override
    public void showGifts(List result) {
        try {
            this.gifts = result;
            // A new adapter is built on every reply and replaces the old one.
            giftAdapter = new GiftCenterAdapter(ActivityTracker.getInstance().getActivity(), this.gifts);
            //点击领取：未选择角色时弹出角色选择，否则按所选角色领取
            giftAdapter.setClickListener(new GiftCenterAdapter.GiftClickListener() {
                @Override
                public void onReceive(final GiftDataResponse gift) {
                    // An empty giftRoleId opens role selection instead of claiming. Otherwise the
                    // gift is claimed once for each role whose id equals giftRoleId.
                    if (StringUtils.isNull(SdkConfig.giftRoleId)) {
                        RoleSelectDialog.newInstance(roleList, XJUserCenterGiftCenterFragment.this).showDialog(ActivityTracker.getInstance().getActivity().getFragmentManager());
                    } else {
                        if (roleList != null && roleList.size() > 0) {
                            for (int i = 0; i < roleList.size(); i++) {
                                GetServerGameRoleInfoDataListResponse role = (GetServerGameRoleInfoDataListResponse) roleList.get(i);
                                if (SdkConfig.giftRoleId.equals(role.getGamersRoleId())) {
                                    presenter.receiveGift(ActivityTracker.getInstance().getActivity(), role, gift);
                                }
                            }
                        }
                    }
                }
            });
            // Only the view for the current orientation is visible and receives the adapter; the
            // other one is hidden.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(giftAdapter);
            } else {
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                listView.setAdapter(giftAdapter);
            }
        } catch (Exception ignored) {
            // Any exception while building or attaching the adapter is printed and swallowed, and
            // the lists stay as they were at the point of failure.
            ignored.printStackTrace();
        }
    }

    /**
     * Opens the same role selection dialog as the empty-giftRoleId path; it is public so the
     * screen can be opened from outside this class.
     */
    public void showRoleDialog() {
        //显示角色选择列表
        RoleSelectDialog.newInstance(roleList, this).showDialog(ActivityTracker.getInstance().getActivity().getFragmentManager());
    }

    /**
     * Replaced by each showGifts result, and the adapter receives this same list reference.
     */
    private List gifts = new ArrayList();

    public void openGiftRecord() {
        // With an empty giftRoleId the record page is not opened, and role selection is shown instead.
        if (StringUtils.isNull(SdkConfig.giftRoleId)) {
            RoleSelectDialog.newInstance(roleList, this).showDialog(ActivityTracker.getInstance().getActivity().getFragmentManager());
        } else {
            BallManager.startActivity(ActivityTracker.getInstance().getActivity(), 20);
        }
    }

    @Override
    public void onConfirm() {
        //确定后刷新
        presenter.queryGifts(ActivityTracker.getInstance().getActivity(), SdkConfig.giftRoleId);
    }

    @Override
    public void onGiftReceived() {
        //刷新列表
        presenter.queryGifts(ActivityTracker.getInstance().getActivity(), SdkConfig.giftRoleId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Because initData is empty, this in effect reruns initView. A rotation therefore
        // refetches gifts and roles, and showGifts picks the grid or the list for the new
        // orientation.
        initData();
        initView();
    }
}
