package com.calvira.sdk.function.certification;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.CertificationView;
import com.calvira.sdk.CertificationPresenter;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.ButtonStateHelper;
import com.calvira.sdk.LoadingDialog;
import com.calvira.sdk.function.base.BaseMvpActivity;
import com.calvira.sdk.function.login.page.XJBindPhoneActivity;
import com.calvira.sdk.function.login.page.XJVerifyPhoneCodeActivity;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.widget.XJActionButton;

/**
 * Real-name certification screen: the user types a name and an ID card number, and the submit
 * button hands them to CertificationPresenter. Results come back through the CertificationView
 * callbacks, along with showLoading and hideLoading. ButtonStateHelper counts failures and blocks
 * submitting once canSubmit returns false. On success the screen either moves on to phone binding
 * or verification, when the intent asks for that, or returns RESULT_OK with any minor tips. The
 * "param_boolean" extra decides whether back may leave the screen.
 */
public class XJCertificationActivity extends BaseMvpActivity<CertificationView, CertificationPresenter> implements CertificationView, View.OnClickListener {

    @Inject("et_real_name")
    EditText etName;
    @Inject("et_id_card")
    EditText etIdCard;
    @Inject("btn_certification")
    XJActionButton tvCommit;
    @Inject("iv_back")
    ImageView ivBack;
    //提示
    @Inject("tv_desc")
    TextView tvDesc;
    private ButtonStateHelper buttonHelper;
    private String logTag = this.getClass().getSimpleName();
    /**
     * Defaults to true until initData overwrites it from the intent.
     */
    private boolean allowBack = true;
    private LoadingDialog loadingDialog;

    @Override
    protected CertificationPresenter createPresenter() {
        return new CertificationPresenter();
    }

    @Override
    protected String getLayoutName() {
        return "activity_xj_certification";
    }

    @Override
    protected CertificationView createView() {
        // The activity itself is the view that the presenter is attached to.
        return this;
    }

    /**
     * "param_boolean" is the same key CalviRaActivity reads; false hides the back icon and ignores
     * back presses.
     */
    public static Intent createIntent(Activity activity, boolean allowBack) {
        Intent intent = new Intent(activity, XJCertificationActivity.class);
        intent.putExtra("param_boolean", allowBack);
        return intent;
    }

    public static void start(Activity activity, boolean allowBack) {
        Intent intent = createIntent(activity, allowBack);
        // Started for a result with request code 20737, so the caller receives RESULT_OK either on
        // success or on a permitted back press.
        activity.startActivityForResult(intent, 20737);
    }

    @Override
    protected void initData() {
        allowBack = getIntent().getBooleanExtra("param_boolean", true);
        // Wraps the submit button; its failure count decides what canSubmit returns in onClick.
        buttonHelper = new ButtonStateHelper(tvCommit);
        ButtonStateHelper.initDescription(tvDesc);
        if (!allowBack) {
            ivBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        // Any dialog already showing is dismissed first, so repeated calls leave at most one on
        // screen.
        LoadingDialog.dismiss(loadingDialog);
        loadingDialog = LoadingDialog.show(this, null);
    }

    @Override
    protected void initViews() {
        tvCommit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        EventReporter.InstanceHolder.getInstance().trackEventWithTarget(logTag, EventReporter.ActionType.ACTION_TYPE_SHOW,
                "显示实名认证页", "certification_show", "login");
    }

    @Override
    public void onBackPressed() {
        // When back is not allowed, the press is swallowed: no result is set and the activity
        // stays open.
        if (allowBack) {
            // Leaving a skippable certification is a skip: the login goes on without it.
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public void onCertificationSuccess(String minorTips) {
        // Released here because the screen is about to finish; onDestroy also calls release.
        buttonHelper.release();
        // createIntent never puts this extra, so only callers that add it themselves get the phone
        // step.
        boolean thenBindPhone = getIntent().getBooleanExtra("extra_then_bind_phone", false);
        if (thenBindPhone) {
            UserInfo userInfo = UserSession.getCachedUser();
            // Without a cached user the chain stops and the screen finishes without setting a
            // result.
            if (userInfo == null) {
                finish();
                return;
            }
            // A user with a bound number goes to code verification for that number; any other user
            // goes to the bind-phone screen.
            if (userInfo.hasBindMobileNo()) {
                Intent intent = XJVerifyPhoneCodeActivity.createIntent(this, userInfo.getNewBindMobileNo(), true);
                startActivity(intent);
            } else {
                Intent intent = XJBindPhoneActivity.createIntent(this, false);
                startActivity(intent);
            }
            finish();
        } else {
            Intent intent = new Intent();
            // Tips are attached only when non-empty; null or "" gives RESULT_OK with an intent
            // carrying no extras.
            if (!TextUtils.isEmpty(minorTips)) {
                intent.putExtra("extra_minor_tips", minorTips);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCertificationFailed() {
        buttonHelper.recordFailure();
    }

    @Override
    public void onClick(View v) {
        String name;
        String idCard;
        // The back icon goes through onBackPressed, so the allowBack rule applies to it as well.
        if (v.getId() == ivBack.getId()) {
            onBackPressed();
            return;
        }
        if (v.getId() != tvCommit.getId()) {
            return;
        }
        // Once the helper blocks submitting, a press only shows a toast and reports the event;
        // nothing is sent to the presenter.
        if (!buttonHelper.canSubmit()) {
            showToast("您验证次数过多,请退出重试");
            EventReporter.InstanceHolder.getInstance()
                    .trackLogin(EventReporter.ActionType.ACTION_TYPE_API,
                            "实名认证提交次数超限", "certification_submit_limit", "");
            return;
        }
        // The text is passed as typed, with no trimming or empty check at this point.
        name = etName.getText().toString();
        idCard = etIdCard.getText().toString();
        presenter.submitCertification(name, idCard);
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismissSafely(this, loadingDialog);
        loadingDialog = null;
    }

    @Override
    public void onDestroy() {
        // The dialog and helper are cleaned up before super.onDestroy. buttonHelper is
        // null-checked because it is only set in initData.
        LoadingDialog.dismissSafely(this, loadingDialog);
        loadingDialog = null;
        if (buttonHelper != null) {
            buttonHelper.release();
        }
        super.onDestroy();
    }
}
