/*
 * Drives a send-code and verify-code screen through BindPhonePresenter, with this activity acting
 * as the presenter's view. createIntent packs the phone and mode into extras, and initData reads
 * them back and words the tip. A click either sends a code or submits the typed code, and the
 * presenter reports back through onCodeSent and onVerifyResult.
 */
package com.calvira.sdk.function.login.page;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.BindPhonePresenter;
import com.calvira.sdk.function.base.BaseMvpActivity;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.widget.TimeTextView;
import com.calvira.sdk.widget.XJActionButton;

/**
 * Code check for a phone number. Safe-verify mode checks a code sent to the player's bound number;
 * otherwise the code sent to the given number binds it. Success returns RESULT_OK.
 */
public class XJVerifyPhoneCodeActivity extends BaseMvpActivity<BindPhonePresenter.BindPhoneView, BindPhonePresenter> implements BindPhonePresenter.BindPhoneView, View.OnClickListener {

    @Inject("iv_back")
    ImageView ivBack;

    @Inject("tv_tip")
    TextView tvTip;

    @Inject("et_code")
    EditText etCode;

    @Inject("tv_send_code")
    TimeTextView tvSendCode;

    @Inject("btn_verify")
    XJActionButton btnVerify;

    /**
     * Both are filled from the "phone" and "safe_verify" extras in initData; phone is null if the
     * caller passed none.
     */
    private String phone;
    private boolean safeVerify;

    /**
     * These extra keys must match the ones initData reads back, or the page would open with no
     * phone number and in bind mode.
     */
    public static Intent createIntent(Activity activity, String phone, boolean safeVerify) {
        Intent intent = new Intent(activity, XJVerifyPhoneCodeActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("safe_verify", safeVerify);
        return intent;
    }

    @Override
    protected String getLayoutName() {
        return "activity_xj_verify_phone_code";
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
    protected void initViews() {
        ivBack.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        phone = getIntent().getStringExtra("phone");
        safeVerify = getIntent().getBooleanExtra("safe_verify", false);
        // A null or empty phone shows nothing after the prompt, instead of the text "null" that
        // string concatenation would produce.
        String target = TextUtils.isEmpty(phone) ? "" : phone;
        tvTip.setText(safeVerify ? "点击获取验证码，短信将发送至安全手机" + target : "点击获取验证码，短信将发送至" + target);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ivBack.getId()) {
            finish();
        } else if (id == tvSendCode.getId()) {
            // Type 1 sends to the bound number, type 2 to a number being bound.
            presenter.sendVerifyCode(this, phone, safeVerify ? 1 : 2);
        } else if (id == btnVerify.getId()) {
            // The code is trimmed but not checked for emptiness, so an empty entry still reaches
            // the presenter.
            String code = etCode.getText().toString().trim();
            if (safeVerify) {
                presenter.verifyCurrentUserCode(this, phone, code);
            } else {
                presenter.verifyPhoneCode(this, phone, code);
            }
        }
    }

    @Override
    public void onCodeSent(boolean success) {
        if (success) {
            // The countdown starts only after the presenter reports a code as sent; a failed send
            // starts no countdown.
            tvSendCode.startCountdown();
        }
    }

    @Override
    public void onVerifyResult(boolean result) {
        // A failed check leaves the page open so the player can type the code again; only a
        // success sets RESULT_OK and closes it.
        if (result) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
