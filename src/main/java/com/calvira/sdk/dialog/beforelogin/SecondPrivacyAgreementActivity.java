/*
 * A confirmation page shown before login or register when the agreement box is unticked. It offers
 * links to the user agreement and the privacy policy, an agree button labelled with the caller's
 * text, and a disagree link. Agree finishes with RESULT_OK and disagree with RESULT_CANCELED; the
 * page's showing and both clicks are reported through EventReporter.
 */
package com.calvira.sdk.dialog.beforelogin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvira.sdk.EventReporter;
import com.calvira.sdk.PrivacyPolicyDialog2;
import com.calvira.sdk.UserAgreementDialog;
import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.resource.Inject;

//登录、注册前未勾选协议时的二次协议确认页
public class SecondPrivacyAgreementActivity extends BaseXJActivity implements View.OnClickListener {

    //用户协议链接
    @Inject("tv_user_agreement")
    private TextView tvUserAgreement;

    //隐私政策链接
    @Inject("tv_privacy_policy")
    private TextView tvPrivacyPolicy;

    //同意按钮，文案由调用方给出（"同意并登录"、"同意并注册"）
    @Inject("btn_agree")
    private Button btnAgree;

    //不同意
    @Inject("tv_disagree")
    private TextView tvDisagree;

    /**
     * The caller's button text from the intent extra; it is also sent as the data of the agree
     * event, so that event may carry null.
     */
    private String buttonText;

    /**
     * The caller starts this for result: RESULT_OK means the user agreed, and the caller then
     * ticks its agreement box and goes on with the held-back login or register.
     */
    public static Intent createIntent(Context context, String buttonText) {
        Intent intent = new Intent(context, SecondPrivacyAgreementActivity.class);
        // The key must match the one initViews reads back with getStringExtra.
        intent.putExtra("button_text", buttonText);
        return intent;
    }

    @Override
    protected String getLayoutName() {
        return "activity_second_privacy_agreement";
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        if (getIntent() != null) {
            buttonText = getIntent().getStringExtra("button_text");
        }
        // Without a text from the caller the layout's own label stays.
        if (!TextUtils.isEmpty(buttonText)) {
            btnAgree.setText(buttonText);
        }
        tvUserAgreement.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
        tvDisagree.setOnClickListener(this);
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW,
                "显示二次隐私协议弹窗", "login_second_privacy_show", "");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are told apart by comparing with the injected views' ids, so the fields must be
        // injected before any click; the two links open dialogs with argument 0 and leave this
        // page open.
        if (id == tvUserAgreement.getId()) {
            UserAgreementDialog.newInstance(0).showDialog(getFragmentManager());
        } else if (id == tvPrivacyPolicy.getId()) {
            PrivacyPolicyDialog2.newInstance(0).showDialog(getFragmentManager());
        } else if (id == btnAgree.getId()) {
            // The result is set before finish so it reaches the caller; the click event is
            // reported after the page is closed.
            setResult(RESULT_OK);
            finish();
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK,
                    "二次隐私协议弹窗-点击同意", "login_second_privacy_agree", buttonText);
        } else if (id == tvDisagree.getId()) {
            // The caller keeps its page as it is on any result other than RESULT_OK.
            setResult(RESULT_CANCELED);
            finish();
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLOSE,
                    "二次隐私协议弹窗-点击不同意", "login_second_privacy_disagree", "");
        }
    }
}
