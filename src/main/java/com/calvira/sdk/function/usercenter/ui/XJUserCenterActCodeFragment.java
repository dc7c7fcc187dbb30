/*
 * Redeems an activation code for a chosen server and game role. initView asks
 * GameRoleInfoPresenter for the role records, and showGameRoleInfo turns the reply into a
 * deduplicated server list and role list, each shown in its own drop-down popup. Picking a server
 * narrows the role list to that server and clears the role choice. tv_act requires a server, a
 * role and a code before calling confirmActCode, and showActCodeMessage then shows the success
 * page. pendingPopupType, set when a popup opens, tells the shared item-click handler which list
 * was tapped.
 */
package com.calvira.sdk.function.usercenter.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.GameRoleInfoPresenter;
import com.calvira.sdk.GamerRoleAdapter;
import com.calvira.sdk.ServerNameAdapter;
import com.calvira.sdk.function.base.BaseMvpFragment;
import com.calvira.sdk.function.base.CalviRaActivity;
import com.calvira.sdk.function.http.response.GetServerGameRoleInfoDataListResponse;
import com.calvira.sdk.function.http.response.GetServerGameRoleInfoDataResponse;
import com.calvira.sdk.function.usercenter.view.XjToolbarView;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.ScreenUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XJUserCenterActCodeFragment extends BaseMvpFragment<GameRoleInfoPresenter.GameRoleInfoView, GameRoleInfoPresenter> implements View.OnClickListener, GameRoleInfoPresenter.GameRoleInfoView, AdapterView.OnItemClickListener {
    /**
     * Holds the tracked current activity, set in initData and used for resources, adapters and dp
     * conversion.
     */
    private Context context;
    private PopupWindow rolePopup;
    private PopupWindow serverPopup;
    private View rolePopupView;
    private View serverPopupView;
    private ListView roleListView;
    private ListView serverListView;
    private GamerRoleAdapter roleAdapter;
    private ServerNameAdapter serverAdapter;
    /**
     * Holds the full record list from the last showGameRoleInfo reply; the server filter always
     * reads from it, not from the role adapter's current items.
     */
    private List roleInfoList;
    @Inject("tool_bar")
    private XjToolbarView mToolBar;

    @Inject("tv_act")
    private TextView tvAct;

    @Inject("ll_role")
    private LinearLayout llRole;

    @Inject("ll_server")
    private LinearLayout llServer;

    @Inject("tv_tip")
    private TextView tvTip;

    @Inject("et_code")
    private EditText etCode;

    @Inject("tv_role")
    private TextView tvRole;

    @Inject("tv_server")
    private TextView tvServer;

    /**
     * These are the popup kinds; pendingPopupType holds the last one opened, and onItemClick uses
     * it to choose the adapter.
     */
    private int TYPE_SERVER = 1;
    private int TYPE_ROLE = 2;
    private int pendingPopupType = TYPE_SERVER;

    /**
     * These are the selections sent with the code; choosing a new server resets selectedRoleId to
     * null.
     */
    private String selectedServerNum, selectedRoleId;

    @Override
    protected String getLayoutName() {
        return "dialog_user_center_act_code";
    }

    @Override
    protected GameRoleInfoPresenter createPresenter() {
        return new GameRoleInfoPresenter();
    }

    @Override
    protected GameRoleInfoPresenter.GameRoleInfoView createView() {
        return this;
    }

    @Override
    protected void initView() {
        // Both adapters stay null until the reply arrives, and until then the popups open without
        // items.
        presenter.requestGameRoleInfo(getActivity());
    }

    @Override
    protected void initData() {
        context = ActivityTracker.getInstance().getActivity();
        mToolBar.setTitle("激活码");

        llServer.setOnClickListener(this);
        llRole.setOnClickListener(this);
        tvAct.setOnClickListener(this);

        // Each popup gets its own inflated copy of pop_options, so the server and role lists are
        // separate ListViews that both report clicks to this fragment.
        serverPopupView = ReflectResource.getInstance(context).getLayoutView("pop_options");
        serverListView = ReflectResource.getInstance(context).getWidgetView(serverPopupView, "list");
        serverListView.setOnItemClickListener(XJUserCenterActCodeFragment.this);

        rolePopupView = ReflectResource.getInstance(context).getLayoutView("pop_options");
        roleListView = ReflectResource.getInstance(context).getWidgetView(rolePopupView, "list");
        roleListView.setOnItemClickListener(XJUserCenterActCodeFragment.this);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == llServer.getId()) {
            // The type is set before the popup opens, so the next item click is read from the
            // matching adapter.
            pendingPopupType = TYPE_SERVER;
            showServerPopup(serverPopupView, llServer, serverAdapter);
        } else if (v.getId() == llRole.getId()) {
            pendingPopupType = TYPE_ROLE;
            showRolePopup(rolePopupView, llRole, roleAdapter);
        } else if (v.getId() == tvAct.getId()) {
            // Checks run in the order server, role, code, and the first one that fails shows its
            // toast and stops.
            if (TextUtils.isEmpty(selectedServerNum)) {
                showToast("请选择区服");
                return;
            }
            if (TextUtils.isEmpty(selectedRoleId)) {
                showToast("请选择发放奖品角色");
                return;
            }
            // Surrounding spaces are removed, so a code of only spaces counts as empty.
            String act = etCode.getText().toString().trim();
            if (TextUtils.isEmpty(act)) {
                showToast("激活码不能为空");
                return;
            }
            presenter.confirmActCode(ActivityTracker.getInstance().getActivity(), selectedServerNum, selectedRoleId, act);
        }
    }

    /**
     * Assumes the host activity is a CalviRaActivity.
     */
    @Override
    public void showActCodeMessage(String message) {
        ((CalviRaActivity) getActivity()).showFragment(XJOperateSucFragment.newInstance("激活成功", message));
    }

    /**
     * Dismisses whichever popups have been created; a popup never opened is still null and is
     * skipped.
     */
    private void dismissPopups() {
        if (serverPopup != null) {
            serverPopup.dismiss();
        }
        if (rolePopup != null) {
            rolePopup.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pendingPopupType == TYPE_SERVER) {
            // The position indexes the server adapter, whose entries are the first record seen for
            // each server number.
            GetServerGameRoleInfoDataListResponse item = (GetServerGameRoleInfoDataListResponse) serverAdapter.getItem(position);
            tvServer.setText(item.getServerName());
            selectedServerNum = item.getServerNum();
            // The role choice is cleared because the previous role may belong to another server.
            selectedRoleId = null;
            tvRole.setText("");
            //过滤角色
            List listRole = new ArrayList();
            // Example: records (s1, r1), (s1, r2) and (s2, r3) with server s1 chosen leave r1 and
            // r2 in the role list.
            for (int i = 0; i < roleInfoList.size(); i++) {
                GetServerGameRoleInfoDataListResponse sn = (GetServerGameRoleInfoDataListResponse) roleInfoList.get(i);
                String serNum = sn.getServerNum();
                if (selectedServerNum.equals(serNum)) {
                    listRole.add(sn);
                }
            }

            // The role adapter's items are replaced directly, so the role popup shows only this
            // server's roles until another server is picked.
            roleAdapter.items = listRole;
            roleAdapter.notifyDataSetChanged();
        } else if (pendingPopupType == TYPE_ROLE) {
            GetServerGameRoleInfoDataListResponse item = (GetServerGameRoleInfoDataListResponse) roleAdapter.getItem(position);
            tvRole.setText(item.getGamersRole());
            selectedRoleId = item.getGamersRoleId();
        }
        // Both popups are dismissed whichever list was tapped.
        dismissPopups();
    }

    @Override
    public void showGameRoleInfo(GetServerGameRoleInfoDataResponse response) {
        if (response != null) {
            // A null or empty tips value becomes an empty string.
            tvTip.setText(TextUtils.isEmpty(response.getTips()) ? "" : response.getTips());
            roleInfoList = response.getList();
            List serverList = new ArrayList();
            List roleList = new ArrayList();
            // With a null or empty list, no adapters are created or replaced here.
            if (roleInfoList != null && roleInfoList.size() > 0) {
                // Keeps the first record for each server number in list order; for example, (s1,
                // r1), (s1, r2) and (s2, r3) give servers s1 and s2.
                Set<String> dictNames = new HashSet<>();
                for (int i = 0; i < roleInfoList.size(); i++) {
                    GetServerGameRoleInfoDataListResponse dict = (GetServerGameRoleInfoDataListResponse) roleInfoList.get(i);
                    String dictName = dict.getServerNum();
                    if (!dictNames.contains(dictName)) {
                        dictNames.add(dictName);
                        serverList.add(dict);
                    }
                }
                // Roles are deduplicated by role id across all servers, so before any server is
                // chosen the role popup shows every distinct role.
                Set<String> dictNamesRole = new HashSet<>();
                for (int i = 0; i < roleInfoList.size(); i++) {
                    GetServerGameRoleInfoDataListResponse dict = (GetServerGameRoleInfoDataListResponse) roleInfoList.get(i);
                    String role = dict.getGamersRoleId();
                    if (!dictNamesRole.contains(role)) {
                        dictNamesRole.add(role);
                        roleList.add(dict);
                    }
                }

                serverAdapter = new ServerNameAdapter(context, serverList);
                serverListView.setAdapter(serverAdapter);
                roleAdapter = new GamerRoleAdapter(context, roleList);
                roleListView.setAdapter(roleAdapter);
            }
        }
    }

    private void showServerPopup(View view, LinearLayout anchorView, ServerNameAdapter adapter) {
        // The width is the anchor width plus 5 dp. It is fixed when the popup is first created,
        // and later calls reuse that size even if the anchor has changed.
        int width = anchorView.getWidth() + ScreenUtil.dip2px(context, 5);
        if (serverPopup == null) {
            // The popup is 160 dp high, focusable and outside-touchable with a background, so a
            // touch outside it dismisses it.
            serverPopup = new PopupWindow(view, width, ScreenUtil.dip2px(context, 160), true);
            serverPopup.setOutsideTouchable(true);
            serverPopup.setBackgroundDrawable(ReflectResource.getInstance(context).getDrawable("yl_bg_transparent"));
            serverPopup.setFocusable(true);
        }
        // The popup opens 5 dp below the anchor, aligned with its left edge, and the adapter is
        // then refreshed if one exists.
        serverPopup.showAsDropDown(anchorView, 0, ScreenUtil.dip2px(context, 5));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This uses the same construction as showServerPopup but keeps its own window field, so each
     * list reuses one popup.
     */
    private void showRolePopup(View view, LinearLayout anchorView, GamerRoleAdapter adapter) {
        int width = anchorView.getWidth() + ScreenUtil.dip2px(context, 5);
        if (rolePopup == null) {
            rolePopup = new PopupWindow(view, width, ScreenUtil.dip2px(context, 160), true);
            rolePopup.setOutsideTouchable(true);
            rolePopup.setBackgroundDrawable(ReflectResource.getInstance(context).getDrawable("yl_bg_transparent"));
            rolePopup.setFocusable(true);
        }
        rolePopup.showAsDropDown(anchorView, 0, ScreenUtil.dip2px(context, 5));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
