/*
 * A phone-binding screen: the user enters a phone number, asks for a code and submits it, while
 * BindPhonePresenter does the work and reports back through onCodeSent and onVerifyResult. Three
 * intent flags shape it: mandatory hides the back button and blocks the back key, simulatorLimit
 * changes the tip text, and deliverResult makes a successful bind return RESULT_OK instead of
 * showing a message. The screen finishes only after a successful verification or a back tap when
 * not mandatory.
 */
package com.calvira.sdk.function.login.page;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.BindPhonePresenter;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.function.base.BaseMvpActivity;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.widget.TimeTextView;
import com.calvira.sdk.widget.XJActionButton;

/**
 * 绑定手机号
 */
public class XJBindPhoneActivity extends BaseMvpActivity<BindPhonePresenter.BindPhoneView, BindPhonePresenter> implements BindPhonePresenter.BindPhoneView, View.OnClickListener {

    @Inject("iv_back")
    ImageView ivBack; // 返回键

    @Inject("tv_title")
    TextView tvTitle;

    @Inject("et_phone")
    EditText etPhone;

    @Inject("et_code")
    EditText etCode;

    @Inject("tv_send_code")
    TimeTextView tvSendCode;

    @Inject("btn_bind")
    XJActionButton btnBind;
    @Inject("tv_tip")
    TextView tvTip;

    /**
     * Set in initData from the intent extras; each is false when its extra is missing.
     */
    private boolean simulatorLimit;
    private boolean deliverResult;
    private boolean mandatory;

    private String tag = getClass().getSimpleName();

    /**
     * 创建绑定手机号页面的Intent
     */
    public static Intent createIntent(Activity context, boolean deliverResult) {
        Intent intent = new Intent(context, XJBindPhoneActivity.class);
        intent.putExtra("extra_deliver_result", deliverResult);
        return intent;
    }

    /**
     * @param isLimit 是否显示模拟器限制
     */
    public static void startForResult(Activity context, boolean isLimit) {
        // Always sets mandatory and deliverResult, and starts with request code 20740, so the
        // caller gets RESULT_OK only after a successful bind.
        Intent intent = createIntent(context, true);
        intent.putExtra("extra_mandatory", true);
        intent.putExtra("is_simulator_limit", isLimit);
        context.startActivityForResult(intent, 20740);

    }


    //region BindPhoneView相关


    @Override
    public void onCodeSent(boolean success) {
        if (success) {
            // The resend countdown starts only when the presenter reports that the code was sent.
            tvSendCode.startCountdown();
        }
    }
    //endregion BindPhoneView相关

    @Override
    protected String getLayoutName() {
        return "activity_xj_bind_phone";
    }

    //region 生命周期

    @Override
    protected void initData() {
        deliverResult = getIntent().getBooleanExtra("extra_deliver_result", false);
        mandatory = getIntent().getBooleanExtra("extra_mandatory", false);
        simulatorLimit = getIntent().getBooleanExtra("is_simulator_limit", false);
        tvTitle.setText("绑定手机号");
        if (mandatory) {
            // With mandatory set, both the back button and the back key are disabled, so a
            // successful bind is the only exit.
            ivBack.setVisibility(View.GONE);
        }
        if (simulatorLimit) {
            tvTip.setText("温馨提示:请绑定手机号或到移动端登录");
        }
    }


    @Override
    protected void initViews() {
        ivBack.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        btnBind.setOnClickListener(this);
        // Clears the send-code view's background.
        tvSendCode.setBackgroundDrawable(null);

        EventReporter.InstanceHolder.getInstance().trackEventWithTarget(tag, EventReporter.ActionType.ACTION_TYPE_SHOW, "绑定手机号", "bind_phone_show", "login");
    }


    @Override
    public void onBackPressed() {
        if (mandatory) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // 返回
        if (id == ivBack.getId()) {
            finish();
        }
        // 发送验证码
        else if (v.getId() == tvSendCode.getId()) {
            // The trimmed phone number is passed with the fixed argument 2.
            presenter.sendVerifyCode(this, etPhone.getText().toString().trim(), 2);
        }
        // 绑定
        else if (id == btnBind.getId()) {
            presenter.verifyPhoneCode(this, etPhone.getText().toString().trim(), etCode.getText().toString().trim());
        }

    }

    @Override
    protected BindPhonePresenter createPresenter() {
        return new BindPhonePresenter();
    }

    //endregion

    @Override
    protected BindPhonePresenter.BindPhoneView createView() {
        return this;
    }


    @Override
    public void onVerifyResult(boolean result) {
        // On a failed verification the screen stays open, and nothing is shown from here.
        if (!result) {
            return;
        }
        // Callers that asked for a result get RESULT_OK; others see a success message before the
        // screen closes.
        if (deliverResult) {
            setResult(RESULT_OK);
        } else {
            showMessage("绑定手机号成功");
        }
        finish();
    }
}
