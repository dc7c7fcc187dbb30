/*
 * A non-cancelable dialog fragment whose single exit button shuts the game down. onCreateView
 * inflates a layout by resource name, and initView finds the button, message and title image in it
 * and records a show event. onClick tears down SDK state and ends the process. Views and resources
 * are looked up by name against ActivityTracker's current activity, so that activity must be
 * present when the view is created, and bindListeners relies on exitButton having been set by
 * initView.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.EventReporter.InstanceHolder;
import com.calvira.sdk.EventReporter.ActionType;
import com.calvira.sdk.function.login.LoginManager;
import com.calvira.sdk.resource.ReflectResource;

public class ExitErrorDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView exitButton;
    private TextView errorText;
    private ImageView titleImage;

    public ExitErrorDialog() {
        setCancelable(false);
    }

    /**
     * Requires a non-null activity for its FragmentManager; the created dialog is returned to the
     * caller.
     */
    public static ExitErrorDialog show(Activity activity) {
        ExitErrorDialog dialog = new ExitErrorDialog();
        dialog.showDialog(activity.getFragmentManager());
        return dialog;
    }

    private void initView() {
        // The widgets are found by id name inside rootView, so the layout must define btn_exit,
        // tv_error_msg and imageView.
        exitButton = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getWidgetView(rootView, "btn_exit");
        errorText = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getWidgetView(rootView, "tv_error_msg");
        errorText.setText(ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getString("xj_tip_f_game_error", "13032"));
        titleImage = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getWidgetView(rootView, "imageView");
        titleImage.setImageDrawable(ResourceLoader.getInstance().getDrawable(ActivityTracker.getInstance().getActivity(), "lq_img_panel_title"));
        InstanceHolder.getInstance().trackRole(ActionType.ACTION_TYPE_SHOW, "显示角色提交退出游戏弹窗", "initView", "");
    }

    @Override
    public void bindListeners() {
        exitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The order matters: activities are finished and the exit callback, user session and
        // LoginManager are cleared before the process is killed, since nothing runs after
        // killProcess.
        if (view.getId() == exitButton.getId()) {
            InstanceHolder.getInstance().trackRole(ActionType.ACTION_TYPE_CLOSE, "关闭角色提交退出游戏弹窗", "btExit", "");
            ActivityTracker.getInstance().finishAll();
            if (LoginManager.getInstance().getExitCallBack() != null) {
                LoginManager.getInstance().getExitCallBack().onExit();
            }
            UserSession.setUserInfo(null);
            LoginManager.getInstance().onDestroy();
            dismissWithAnimation();
            ActivityManager am = (ActivityManager) ActivityTracker.getInstance().getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(ActivityTracker.getInstance().getActivity().getPackageName());
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getLayoutView("dialog_exit_game_error");
        initView();
        return rootView;
    }

}
