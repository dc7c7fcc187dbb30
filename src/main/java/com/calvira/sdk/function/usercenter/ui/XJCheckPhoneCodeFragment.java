/*
 * Checks an SMS code in one of two modes taken from the fragment arguments. With a non-empty
 * oldPhone it runs safe verification against the current phone; otherwise it verifies newPhone.
 * initView reads the arguments and sets the title and tip. onClick sends or checks the code
 * through BindPhonePresenter with the phone and business type of the mode. onVerifyResult then
 * closes the activity or opens XJBindPhoneFragment, depending on to_page_type.
 */
package com.calvira.sdk.function.usercenter.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.BindPhonePresenter;
import com.calvira.sdk.function.base.BaseMvpFragment;
import com.calvira.sdk.function.base.CalviRaActivity;
import com.calvira.sdk.function.usercenter.view.XjToolbarView;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.widget.TimeTextView;

/**
 * description：换绑第一步，验证手机
 */
public class XJCheckPhoneCodeFragment extends BaseMvpFragment<BindPhonePresenter.BindPhoneView, BindPhonePresenter> implements View.OnClickListener, BindPhonePresenter.BindPhoneView {
    
    @Inject("tool_bar")
    private XjToolbarView mToolBar;
    
    @Inject("tv_send_code")
    private TimeTextView tvSendCode;
    
    @Inject("tv_bind_phone")
    private TextView tvBindPhone;
    
    @Inject("tv_tip")
    private TextView tvTip;
    
    @Inject("et_code")
    private EditText etCode;
    
    /**
     * These are filled from the arguments in initView; with no arguments newPhone is empty,
     * oldPhone is null and toPageType stays 0.
     */
    private String newPhone;
    private String oldPhone;
    private int toPageType;

    // 是否为安全验证流程标识
    private boolean isSafeVerify = false;
    
    @Override
    protected String getLayoutName() {
        return "fragment_xj_check_phone_code";
    }
    
    @Override
    protected void initView() {
        // Without arguments the title and tip keep their layout values, and the fragment runs in
        // new-phone mode with an empty phone.
        if (getArguments() == null) {
            newPhone = "";
            oldPhone = null;
        } else {
            newPhone = getArguments().getString("newPhone");
            oldPhone = getArguments().getString("oldPhone");
            // getInt returns 0 when the key is absent, and onVerifyResult treats 0 like -1 by
            // finishing the activity.
            toPageType = getArguments().getInt("to_page_type");
            
            // 根据oldPhone是否为空判断是安全验证流程
            if (TextUtils.isEmpty(oldPhone)) {
                isSafeVerify = false;
                mToolBar.setTitle("更换新手机号");
            } else {
                isSafeVerify = true;
                mToolBar.setTitle("安全验证");
            }
            
            // 设置提示文本
            showTip();
        }
    }
    
    // 根据流程类型显示不同的提示
    private void showTip() {
        if (isSafeVerify) {
            // 安全验证流程
            tvTip.setText("点击获取验证码，短信将发送至安全手机" + (TextUtils.isEmpty(oldPhone) ? "" : oldPhone));
        } else {
            // 直接更换流程
            tvTip.setText("点击获取验证码，短信将发送至" + (TextUtils.isEmpty(newPhone) ? "" : newPhone));
        }
    }
    
    @Override
    protected void initData() {
        tvSendCode.setOnClickListener(this);
        tvBindPhone.setOnClickListener(this);
        tvSendCode.setBackgroundDrawable(null);
    }
    
    @Override
    protected BindPhonePresenter createPresenter() {
        return new BindPhonePresenter();
    }
    
    @Override
    protected BindPhonePresenter.BindPhoneView createView() {
        return this;
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == tvSendCode.getId()) {
            // 根据流程类型决定发送验证码的目标手机号和业务类型
            int businessType = isSafeVerify ? 1 : 2;
            String targetPhone = isSafeVerify ? oldPhone : newPhone;
            presenter.sendVerifyCode(ActivityTracker.getInstance().getActivity(), targetPhone, businessType);
        } else if (v.getId() == tvBindPhone.getId()) {
            // 根据流程类型决定验证方式
            if (isSafeVerify) {
                // 安全验证流程：验证原手机验证码
                presenter.verifyCurrentUserCode(ActivityTracker.getInstance().getActivity(), isSafeVerify ? oldPhone : newPhone, etCode.getText().toString());
            } else {
                // 直接更换流程：验证新手机验证码
                presenter.verifyPhoneCode(ActivityTracker.getInstance().getActivity(), isSafeVerify ? oldPhone : newPhone, etCode.getText().toString());
            }
        }
    }
    
    @Override
    public void onCodeSent(boolean suc) {
        // The countdown only starts after the presenter reports a successful send.
        if (suc) {
            tvSendCode.startCountdown();
        }
    }
    
    @Override
    public void onVerifyResult(boolean result) {
        if (!result) return;
        
        // 获取当前Activity
        Activity activity = ActivityTracker.getInstance().getActivity();
        // Nothing happens unless the current activity is a CalviRaActivity.
        if (activity instanceof CalviRaActivity) {
            // 根据页面类型处理不同情况
            if (toPageType == -1 || toPageType == 0) {
                // 关闭当前页面
                activity.finish();
            } else if (toPageType == 11) {
                // 进入绑定手机号页
                showFragmentInActivity(new XJBindPhoneFragment());
            }
        }
    }
}
