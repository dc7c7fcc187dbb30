/*
 * Shows whether the cached user has completed real-name certification and, if not, offers a button
 * into the certification form. The views are injected by id name, initViews wires their clicks,
 * and initData fills them from UserSession's cached user.
 */
package com.calvira.sdk.function.login.page;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.UserSession;
import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.function.certification.XJCertificationActivity;
import com.calvira.sdk.resource.Inject;

/**
 * The player's real-name state, from the user center: a certified player sees that it is done,
 * anyone else can go on to the certification form.
 */
public class XJCheckCertificationActivity extends BaseXJActivity implements View.OnClickListener {

    @Inject("iv_back")
    ImageView ivBack;

    @Inject("tv_status")
    TextView tvStatus;

    @Inject("btn_certification")
    Button btnCertification;

    @Override
    protected String getLayoutName() {
        return "activity_xj_check_certification";
    }

    @Override
    protected void initViews() {
        ivBack.setOnClickListener(this);
        btnCertification.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        UserInfo userInfo = UserSession.getCachedUser();
        // A null cached user counts as not certified, so the page then offers certification; only
        // the exact string "1" counts as certified.
        boolean certified = userInfo != null && "1".equals(userInfo.getIsCertification());
        tvStatus.setText(certified ? "您已完成实名认证" : "您尚未完成实名认证");
        btnCertification.setVisibility(certified ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnCertification.getId()) {
            startActivity(XJCertificationActivity.createIntent(this, true));
        }
        // Runs after both the back arrow and the certification button, so the page also closes
        // after it starts the form.
        finish();
    }
}
