/*
 * Shows the customer-service contact and copies it to the clipboard. BaseXJActivity inflates
 * activity_custom_service, fills the three @Inject fields by their id names, then calls initViews,
 * which routes both buttons to this page's onClick, and initData, which puts
 * SdkConfig.serviceQqNumber on screen and reports the page as shown. onClick tells the buttons
 * apart by view id.
 */
package com.calvira.sdk.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvira.sdk.EventReporter;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;

/**
 * The customer-service page: shows the service contact (SdkConfig.serviceQqNumber) and copies it
 * to the clipboard on request.
 */
public class CustomServiceActivity extends BaseXJActivity implements View.OnClickListener {

    /**
     * The view named iv_back is held as a TextView, so the layout's view of that name must be one.
     */
    @Inject("iv_back")
    TextView ivBack;

    @Inject("tv_service_contact")
    TextView tvServiceContact;

    @Inject("btn_copy")
    Button btnCopy;

    @Override
    protected String getLayoutName() {
        return "activity_custom_service";
    }

    @Override
    protected void initViews() {
        ivBack.setOnClickListener(this);
        btnCopy.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tvServiceContact.setText(SdkConfig.serviceQqNumber);
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW,
                "显示客服页面", "custom_service_show", "");
    }

    @Override
    public void onClick(View v) {
        // Both ids come from the injected fields, which initViews needs filled before any click
        // can arrive.
        if (v.getId() == ivBack.getId()) {
            finish();
        } else if (v.getId() == btnCopy.getId()) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the same value initData displays, read again from SdkConfig at click time.
            clipboard.setPrimaryClip(ClipData.newPlainText("service", SdkConfig.serviceQqNumber));
            // The toast text is looked up by resource name through ReflectResource.
            ToastUtil.showToast(ReflectResource.getInstance(this).getString("xj_start_custom_service_copied"), this);
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK,
                    "复制客服联系方式", "custom_service_copy", "");
        }
    }
}
