/*
 * Lets the player pick a server role for gift binding. The role list arrives through the fragment
 * arguments; onCreateView inflates the layout, reads the list, injects the views and builds a
 * drop-down list that preselects the role already stored in SdkConfig.giftRoleId. Tapping the
 * server row opens the popup, and picking an item updates both labels and selectedRoleId. Confirm
 * copies selectedRoleId into the global, calls the listener and dismisses; cancel and Back dismiss
 * without changing the global.
 */
package com.calvira.sdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvira.sdk.function.http.response.GetServerGameRoleInfoDataListResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.ScreenUtil;
import com.calvira.sdk.util.common.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Dialog for picking a server role from a list. On confirm, the chosen role ID is written to
 * SdkConfig.giftRoleId before the listener runs.
 */
public class RoleSelectDialog extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    @Inject("ll_server")
    private LinearLayout llServer;
    @Inject("tv_server")
    private TextView tvServer;
    @Inject("tv_role")
    private TextView tvRole;
    @Inject("tv_confirm")
    private TextView tvConfirm;
    @Inject("tv_cancle")
    private TextView tvCancle;
    /**
     * Held in a field and not in the arguments bundle; it may be null, and onClick checks for
     * that.
     */
    public OnConfirmListener confirmListener;
    private View popupView;
    private ListView roleListView;
    private PopupWindow popupWindow;
    /**
     * Raw list whose items are cast to GetServerGameRoleInfoDataListResponse wherever they are
     * read.
     */
    List roleList;
    private ServerNameAdapter roleAdapter;
    /**
     * Starts empty, so confirming with no preselected or picked role writes "" to giftRoleId.
     */
    private String selectedRoleId = "";

    public static RoleSelectDialog newInstance(List roleList, OnConfirmListener listener) {
        Bundle args = new Bundle();
        // The cast needs the list to implement Serializable; a list that does not throws
        // ClassCastException here.
        args.putSerializable("role_list", (Serializable) roleList);
        RoleSelectDialog fragment = new RoleSelectDialog();
        fragment.setConfirmListener(listener);
        fragment.setArguments(args);
        return fragment;
    }


    private void setConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = ReflectResource.getInstance(
                ActivityTracker.getInstance().getActivity()).
                getLayoutView("dialog_user_center_gift_bind_role");
        // Must run before initViews, which builds the adapter and the preselection from roleList.
        loadRoleList();
        initViews();
        setupViews();
        return rootView;
    }

    private void loadRoleList() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        roleList = (List) args.getSerializable("role_list");
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    private void initViews() {
        // Fills the @Inject fields from rootView by resource name; tvServer and tvRole are used
        // just below, so this must come first.
        ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).
                inject(rootView, this);
        popupView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getLayoutView("pop_options");
        roleListView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).
                getWidgetView(popupView, "list");
        // The popup list shares roleList with the adapter, so onItemClick's position indexes
        // roleList directly.
        roleListView.setOnItemClickListener(this);
        roleAdapter = new ServerNameAdapter(ActivityTracker.getInstance().getActivity(), roleList);
        roleListView.setAdapter(roleAdapter);
        // The role whose ID equals giftRoleId is preselected; if several match, the last one wins.
        if (!StringUtils.isNull(SdkConfig.giftRoleId)){
            if (roleList != null && roleList.size() > 0){
                for (int i = 0;i < roleList.size();i++){
                    GetServerGameRoleInfoDataListResponse role = (GetServerGameRoleInfoDataListResponse) roleList.get(i);

                    if (SdkConfig.giftRoleId.equals(role.getGamersRoleId())){
                        selectedRoleId = role.getGamersRoleId();
                        tvServer.setText(role.getServerName());
                        tvRole.setText(role.getGamersRole());
                    }
                }
            }
        }
    }

    private void setupViews() {

    }


    @Override
    public void bindListeners() {
        super.bindListeners();
        llServer.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
    }

    @Override
    public void unbindListeners() {
        super.unbindListeners();
        llServer.setOnClickListener(null);
        tvConfirm.setOnClickListener(null);
        tvCancle.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by comparing resource IDs with the injected fields.
        if (v.getId() == llServer.getId()) {
            showPopup(popupView,llServer,roleAdapter);
        } else if (v.getId() == tvConfirm.getId()) {
            // giftRoleId is assigned before the listener runs so the listener already sees the new
            // value.
            SdkConfig.giftRoleId = selectedRoleId;
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            dismissWithAnimation();
        } else if (v.getId() == tvCancle.getId()) {
            dismissWithAnimation();
        }
    }

    private void dismissDialog() {
        dismissWithAnimation();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed and dismisses the dialog without touching giftRoleId, the same as
        // cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissDialog();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GetServerGameRoleInfoDataListResponse role = (GetServerGameRoleInfoDataListResponse) roleList.get(position);
        if (role != null) {
            tvServer.setText(role.getServerName());
            tvRole.setText(role.getGamersRole());
            selectedRoleId = role.getGamersRoleId();
        }
        dismissPopup();
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void showPopup(View contentView, LinearLayout anchorView, ServerNameAdapter roleAdapter) {
        // The popup is built once, on first open. Its width is the anchor's width at that moment
        // plus 5dp, its height is fixed at 160dp, and later opens reuse that size.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView,anchorView.getWidth() + ScreenUtil.dip2px(ActivityTracker.getInstance().getActivity(), 5),
                    ScreenUtil.dip2px(ActivityTracker.getInstance().getActivity(), 160), true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getDrawable("yl_bg_transparent"));
            popupWindow.setFocusable(true);
        }
        // Drops 5dp below the server row, then refreshes the adapter so the list matches roleList.
        popupWindow.showAsDropDown(anchorView, 0, ScreenUtil.dip2px(ActivityTracker.getInstance().getActivity(), 5));
        if (roleAdapter != null){
            roleAdapter.notifyDataSetChanged();
        }
    }
}
