/*
 * Shows an update prompt whose no button and message text both open the SDK version URL from
 * SdkConfig in an external viewer, dismiss the dialog and end the process. The layout and widgets
 * are resolved by name through ReflectResource for the hosting activity, and the dialog becomes
 * non-cancelable once listeners are bound. The yes button and title are looked up, but this code
 * gives them no listener or text.
 */
package com.calvira.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvira.sdk.resource.ReflectResource;

public class UpdateDialog  extends BaseDialogFragment  implements View.OnClickListener,View.OnFocusChangeListener {
    private TextView messageView;
    private TextView titleView;
    private Button noButton; //否
    private Button yesButton; //是



    public static UpdateDialog newInstance() {
        return new UpdateDialog();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Widgets are resolved from this layout in initViews, so rootView must be set first.
        rootView = ReflectResource.getInstance(getActivity()).getLayoutView("view_custom_dailog");
        initViews();

        return rootView;
    }
    private void initViews(){
        messageView = ReflectResource.getInstance(getActivity()).getWidgetView(rootView, "message");
        titleView = ReflectResource.getInstance(getActivity()).getWidgetView(rootView, "title");
        noButton = ReflectResource.getInstance(getActivity()).getWidgetView(rootView, "no");
        yesButton = ReflectResource.getInstance(getActivity()).getWidgetView(rootView, "yes");
        // Reports the show event through trackLogin once the widgets are found.
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW, "显示更新弹窗", "initView", "");
    }

    @Override
    public void bindListeners(){
        noButton.setOnClickListener(this);
        messageView.setOnClickListener(this);

        // Made non-cancelable here, so back or an outside tap can't close the prompt once its
        // listeners exist.
        this.setCancelable(false);
    }

    @Override
    public void unbindListeners() {
        // Clears the same two listeners that bindListeners set.
        noButton.setOnClickListener(null);
        messageView.setOnClickListener(null);
    }

    public void openUpdateLink(){
        // Needs SdkConfig.config with sdkVersionUrl and an attached activity. The ACTION_VIEW
        // intent is started and the close event reported before the exit below.
        Uri uri = Uri.parse(SdkConfig.config.sdkVersionUrl);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        getActivity().startActivity(intent);
        dismissWithAnimation();
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭更新弹窗", "IntoLink", "");
        // The process ends here, once the link is started and the close is reported.
        System.exit(0);
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Each view is tested in its own if; both lead to the same link.
        if (viewId == noButton.getId()) {
            openUpdateLink();
        }
        if (viewId == messageView.getId()) {
            openUpdateLink();
        }
    }


}
