/*
 * Shows the current user's gifts as a list in portrait or a grid in landscape. initView sets up
 * the toolbar and asks the GameRoleService presenter for the gifts of SdkConfig.giftRoleId. The
 * presenter hands the result to showMyGifts, which wraps it in a new GiftCenterAdapter, attaches
 * it to the view that fits the current orientation and hides the other view. The other view
 * callbacks do nothing here.
 */
package com.calvira.sdk.function.usercenter.ui;

import android.content.res.Configuration;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.GameRoleService;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.function.base.BaseMvpFragment;
import com.calvira.sdk.function.http.response.GetServerGameRoleInfoDataResponse;
import com.calvira.sdk.function.usercenter.view.XjToolbarViewGiftCenter;
import com.calvira.sdk.resource.Inject;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "AlibabaRemoveCommentedCode"})
public class XJUserCenterGiftCenterMyGiftFragment extends BaseMvpFragment<GameRoleService.GameRoleView, GameRoleService>
        implements GameRoleService.GameRoleView {

    @Inject("list_view")
    private ListView listView;
    @Inject("gridView")
    private GridView gridView;

    // Replaced by a new adapter on every showMyGifts call and never reused between deliveries.
    private GiftCenterAdapter adapter;
    @Inject("tool_bar")
    private XjToolbarViewGiftCenter mToolBar;
    // Starts empty and is then replaced by the very list the presenter delivers.
    private List giftList = new ArrayList();

    @Override
    public void onGiftReceived() {
    }

    @Override
    public void showRoleInfo(GetServerGameRoleInfoDataResponse response) {

    }

    @Override
    protected String getLayoutName() {
        return "fragment_user_center_gift_center";
    }

    @Override
    protected void initView() {

        mToolBar.setChangeStyle(false);
        mToolBar.setTitle("我的礼包");

        // Gifts come back through showMyGifts, which builds the adapter. This call is the only
        // thing that fills the gift views.
        presenter.queryMyGifts(ActivityTracker.getInstance().getActivity(), SdkConfig.giftRoleId);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected GameRoleService createPresenter() {
        // Each fragment instance gets its own presenter.
        return new GameRoleService();

    }

    @Override
    protected GameRoleService.GameRoleView createView() {
        // Returning this makes the presenter's callbacks, such as showMyGifts, land on this
        // fragment.
        return this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-running initView queries the gifts again, so showMyGifts rebuilds the adapter and
        // picks the list or the grid for the new orientation.
        initData();
        initView();

    }

    @Override
    public void showMyGifts(List gifts) {


        // Any exception while building the adapter or touching the views is printed and swallowed,
        // so the views keep whatever adapter they had before.
        try {


            this.giftList = gifts;


            adapter = new GiftCenterAdapter(ActivityTracker.getInstance().getActivity(), giftList);


            // Orientation is read when the gifts arrive, not when they were requested.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(adapter);
            } else {
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                listView.setAdapter(adapter);
            }



        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showGifts(List gifts) {

    }



}
