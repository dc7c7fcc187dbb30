/*
 * Update prompt dialog for Tap. The layout and its widgets are found by resource name through
 * ReflectResource using getActivity(). initViews records a show event each time the view is
 * created. Clicks on the message text or the "no" button record a link-click event, and the dialog
 * cannot be cancelled by back press or an outside touch.
 */
package com.calvira.sdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvira.sdk.resource.ReflectResource;

public class TapUpdateDialog extends BaseDialogFragment implements View.OnClickListener,
        View.OnFocusChangeListener {
    private Button noButton, yesButton;
    private TextView titleView, messageView;

    public static TapUpdateDialog newInstance() {

        return new TapUpdateDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be assigned before initViews, because every widget lookup searches inside
        // it.
        rootView = ReflectResource.getInstance(getActivity()).getLayoutView("view_custom_tap_dailog");
        initViews();

        return rootView;
    }

    private void initViews() {
        messageView = ReflectResource.getInstance(getActivity()).getWidgetView(rootView,
                "message");
        titleView = ReflectResource.getInstance(getActivity()).getWidgetView(rootView,
                "title");
        noButton = ReflectResource.getInstance(getActivity()).getWidgetView(rootView,
                "no");
        yesButton = ReflectResource.getInstance(getActivity()).getWidgetView(rootView,
                "yes");
        // Recorded in initViews, so the show event fires on every onCreateView.
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW, "开启tap更新弹窗", "initView", "");

    }

    @Override
    public void bindListeners() {
        noButton.setOnClickListener(this);
        messageView.setOnClickListener(this);
        // Back presses and outside touches no longer close the dialog.
        setCancelable(false);
    }

    @Override
    public void unbindListeners() {
        // Removes exactly the two listeners set in bindListeners.
        noButton.setOnClickListener(null);
        messageView.setOnClickListener(null);
    }
    public void onTapLinkClicked() {
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "点击tap更新弹窗", "IntoLink", "");
    }
    @Override
    public void onClick(View v) {
        // Two independent checks send both the "no" button and the message text to the same
        // tracking call. A click on either view only records the event.
        int vid = v.getId();
        if (vid == noButton.getId())
            onTapLinkClicked();
        if (vid == messageView.getId())
            onTapLinkClicked();

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }


}
