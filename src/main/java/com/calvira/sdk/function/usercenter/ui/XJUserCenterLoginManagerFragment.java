/*
 * Lists the devices the user has logged in from. initView sets the title and asks the
 * UserInfoLoader presenter to load. The presenter calls showUserInfo with a list of
 * GetUserDeviceDataResponse, and each entry becomes one row that is inflated from an item layout,
 * filled in and appended to ll_all.
 */
package com.calvira.sdk.function.usercenter.ui;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvira.sdk.UserInfoLoader;
import com.calvira.sdk.function.base.BaseMvpFragment;
import com.calvira.sdk.function.http.response.GetUserDeviceDataResponse;
import com.calvira.sdk.function.usercenter.view.XjToolbarView;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;

import java.util.List;

/**
 * 登录管理 Fragment
 */
public class XJUserCenterLoginManagerFragment extends BaseMvpFragment<UserInfoLoader.UserInfoView, UserInfoLoader> implements View.OnClickListener, UserInfoLoader.UserInfoView {

    /**
     * 自定义 ToolBar
     */
    @Inject("tool_bar")
    private XjToolbarView mToolBar;

    /**
     * Row container, emptied and refilled on each non-empty device list.
     */
    @Inject("ll_all")
    LinearLayout ll_all;

    @Override
    protected String getLayoutName() {
        return "dialog_user_center_login_manager";
    }

    @Override
    protected void initView() {
        mToolBar.setTitle("登录管理");
        presenter.loadUserInfo(getActivity());
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected UserInfoLoader createPresenter() {
        return new UserInfoLoader();
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void showUserInfo(List devices) {
        // A null or empty list leaves the rows already shown untouched, because nothing is cleared
        // in that case.
        if (devices != null && devices.size() > 0) {
            // Clearing first keeps repeated loads from stacking duplicate rows.
            ll_all.removeAllViews();
            for (int i = 0, j = devices.size(); i < j; i++) {
                GetUserDeviceDataResponse device = (GetUserDeviceDataResponse) devices.get(i);
                // A fresh item layout is inflated by name for every device, so each row has its
                // own views.
                RelativeLayout rl_item = ReflectResource.getInstance(getActivity()).getLayoutView("dialog_user_center_login_manager_item").findViewById(ReflectResource.getInstance(getActivity()).getWidgetViewID("rl_item"));
                // A null entry still adds a row at the end of the loop, but that row is left
                // unfilled.
                if (device != null) {
                    TextView tv_device_type = rl_item.findViewById(ReflectResource.getInstance(getActivity()).getWidgetViewID("tv_device_type"));
                    TextView tv_self = rl_item.findViewById(ReflectResource.getInstance(getActivity()).getWidgetViewID("tv_self"));
                    TextView tv_mobile = rl_item.findViewById(ReflectResource.getInstance(getActivity()).getWidgetViewID("tv_mobile"));
                    TextView tv_addr = rl_item.findViewById(ReflectResource.getInstance(getActivity()).getWidgetViewID("tv_addr"));
                    TextView tv_time = rl_item.findViewById(ReflectResource.getInstance(getActivity()).getWidgetViewID("tv_time"));

                    tv_device_type.setText(TextUtils.isEmpty(device.getDevicemodel()) ? "" : device.getDevicemodel());
                    // Only a remark of exactly "1" shows the marker; INVISIBLE keeps the marker's
                    // space so the row layout does not shift.
                    tv_self.setVisibility("1".equals(device.getRemark()) ? View.VISIBLE : View.INVISIBLE);
                    tv_mobile.setText(TextUtils.isEmpty(device.getPhone()) ? "" : device.getPhone());
                    tv_addr.setText(TextUtils.isEmpty(device.getLoginIp()) ? "登录IP:" : "登录IP:" + device.getLoginIp());
                    // Unlike the IP row, the time row goes fully blank, label included, when there
                    // is no time string.
                    tv_time.setText(TextUtils.isEmpty(device.getCreateTimeStr()) ? "" : "登录时间:" + device.getCreateTimeStr());
                }

                ll_all.addView(rl_item);
            }
        }
    }

    @Override
    protected UserInfoLoader.UserInfoView createView() {
        // Returning this lets the presenter deliver the device list to showUserInfo.
        return this;
    }


}
