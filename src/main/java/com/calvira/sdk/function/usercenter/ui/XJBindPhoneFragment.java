/*
 * Binds a phone number to the account through BindPhonePresenter in two user steps: tv_send_code
 * requests a code for the typed phone, and tv_bind_phone submits the phone and the code for
 * checking. The presenter answers through onCodeSent, which starts the countdown on success. It
 * also answers through onVerifyResult, which either returns RESULT_OK to the launching activity or
 * shows a success fragment in a CalviRaActivity host.
 */
package com.calvira.sdk.function.usercenter.ui;

import android.app.Activity;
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

public class XJBindPhoneFragment extends BaseMvpFragment<BindPhonePresenter.BindPhoneView, BindPhonePresenter> implements View.OnClickListener, BindPhonePresenter.BindPhoneView {

    @Inject("tool_bar")
    private XjToolbarView mToolBar;

    @Inject("tv_bind_phone")
    private TextView tvBindPhone;

    @Inject("tv_send_code")
    private TimeTextView tvSendCode;

    @Inject("et_phone")
    private EditText etPhone;

    @Inject("et_code")
    private EditText etCode;


    @Override
    protected String getLayoutName() {
        return "fragment_xj_bind_phone";
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        mToolBar.setTitle("绑定手机号");
        tvSendCode.setOnClickListener(this);
        tvBindPhone.setOnClickListener(this);
        tvSendCode.setBackgroundDrawable(null);
    }

    @Override
    protected BindPhonePresenter createPresenter() {
        // Each instance gets its own presenter.
        return new BindPhonePresenter();
    }

    @Override
    protected BindPhonePresenter.BindPhoneView createView() {
        // The fragment acts as its own view, so presenter replies land in onCodeSent and
        // onVerifyResult below.
        return this;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the clicked view is matched by its id.
        if (v.getId() == tvSendCode.getId()) {
            sendCode();
        } else if (v.getId() == tvBindPhone.getId()) {
            // As in sendCode the phone is trimmed; the code is passed exactly as typed.
            presenter.verifyPhoneCode(ActivityTracker.getInstance().getActivity(), etPhone.getText().toString().trim(), etCode.getText().toString());
        }
    }

    private void sendCode() {
        // An empty field is sent as an empty string, and this fragment does no format check of its
        // own.
        String phone = etPhone.getText().toString().trim();
        // The type value 2 is the same one XJCheckPhoneCodeFragment sends when it is not in safe
        // verification mode.
        presenter.sendVerifyCode(ActivityTracker.getInstance().getActivity(), phone, 2);
    }

    @Override
    public void onCodeSent(boolean suc) {
        // On a failed send nothing changes, and the countdown does not start.
        if(suc){
            tvSendCode.startCountdown();
        }
    }

    @Override
    public void onVerifyResult(boolean result) {
        // A failed verification leaves the screen as it is.
        if (!result) return;
        Activity activity = ActivityTracker.getInstance().getActivity();
        // If the launching intent has deliver_result set to true, the activity returns RESULT_OK
        // and closes instead of showing the success page. A null or non-CalviRaActivity host shows
        // nothing.
        if (activity != null && activity.getIntent().getBooleanExtra("deliver_result", false)) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            if (activity instanceof CalviRaActivity) {
                // 显示绑定成功
                ((CalviRaActivity) activity).showFragment(XJOperateSucFragment.newInstance("绑定手机号", "您已成功绑定手机号"));
            }
        }
    }
}
