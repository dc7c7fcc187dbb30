package com.calvira.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.calvira.sdk.EventReporter;
import com.calvira.sdk.resource.Inject;

/**
 * The exclusive step after login: shows the QR the platform config names and lets the player
 * go on to the game once it is confirmed. Back is ignored, so the step cannot be skipped.
 */
public class OnlineHeartQrActivity extends BaseXJActivity implements View.OnClickListener {

    @Inject("wv_qr")
    WebView wvQr;

    @Inject("btn_confirm")
    Button btnConfirm;

    private String qrUrl;

    /**
     * The caller gets RESULT_OK under request code 20739 once the player confirms.
     */
    public static void start(Activity activity, String qrUrl) {
        Intent intent = new Intent(activity, OnlineHeartQrActivity.class);
        intent.putExtra("qr_url", qrUrl);
        activity.startActivityForResult(intent, 20739);
    }

    @Override
    protected String getLayoutName() {
        return "activity_online_heart_qr";
    }

    @Override
    protected void initViews() {
        btnConfirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        qrUrl = getIntent().getStringExtra("qr_url");
        // Nothing to show counts as passed, as the minor-tips page does with an empty message.
        if (TextUtils.isEmpty(qrUrl)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        wvQr.loadUrl(qrUrl);
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW,
                "显示专属二维码页", "login_exclusive_qr_show", "");
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnConfirm.getId()) {
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK,
                    "确认专属二维码页", "login_exclusive_qr_confirm", "");
            setResult(RESULT_OK);
            finish();
        }
    }
}
