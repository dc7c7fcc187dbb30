/*
 * Lets a user recover a password by entering an account (a phone number or an email), asking the
 * server to send a verification code, and then asking the server to check the code they typed.
 * onCreateView loads the layout by name, reads an optional UserInfo from the arguments, and then
 * runs initViews, which injects the view fields and fills in the account. bindListeners routes
 * taps to onClick, which dispatches to the code request, the submit step, the back action or
 * customer service. Once the server confirms the code, validateCode passes the account, areaCode
 * and accountType to the registered AccountValidListener and closes the dialog.
 */
package com.calvira.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.activity.CustomServiceActivity;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.ValidCodeType;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.ValidVerifyCodeRequest;
import com.calvira.sdk.http.request.VerifyCodeRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.XJGame;
import com.calvira.sdk.util.common.CheckUtil;
import com.calvira.sdk.util.common.ClickGuard;
import com.calvira.sdk.util.common.CloseableTextWatcher;
import com.calvira.sdk.util.common.ViewUtil;
import com.calvira.sdk.widget.TimeTextView;

/**
 * 忘记密码窗口
 */
public class ForgotPasswordDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Each view field is filled by the reflective inject call in initViews, using the resource
     * name in its annotation, so these fields are null until initViews has run.
     */
    @Inject("et_account")
    protected EditText etAccount;
    @Inject("et_code")
    protected EditText etCode;
    @Inject("iv_del_account")
    protected ImageView ivDelAccount;
    @Inject("tv_get_code")
    protected TimeTextView tvGetCode;
    @Inject("btn_next")
    protected Button btnNext;
    @Inject("tv_version")
    protected TextView tvVersion;
    @Inject("iv_customer")
    private ImageView tvContactCustomer;
    @Inject("iv_back")
    protected ImageView ivBack;

    /**
     * 输入的账号
     */
    protected String account;

    /**
     * Sent as the request type id for the verification code; both the constructor and
     * loadArguments set it to 1, so requests from this class carry 1 and not the initial 2.
     */
    protected int typeId = 2;

    /**
     * Receives the confirmed account in validateCode's success path, which calls it directly, so
     * setValidListener must be called before a code check can succeed.
     */
    private AccountValidListener validListener;

    private UserInfo userInfo;

    /**
     * Calling code sent with the code request and handed on to the listener; this class never
     * changes it.
     */
    private String areaCode = "86";

    /**
     * "1" for a phone number and "2" for an email, taken from the input that requestVerifyCode or
     * submitAccount classified most recently.
     */
    private String accountType = "1";

    private String tag = getClass().getSimpleName();

    /**
     * Copied as is into the verification-code request; this class only reads it.
     */
    protected String smsCodeStatus;

    public ForgotPasswordDialog() {
        typeId = 1;
    }

    /**
     * Next step after the code is confirmed: it gets the trimmed account, its area code and the
     * "1"/"2" account type.
     */
    public interface AccountValidListener {
        void onAccountValid(String account, String areaCode, String accountType);
    }

    /**
     * Starts customer service from the activity that ActivityTracker reports as current, not from
     * this fragment's host.
     */
    private void startCustomerService() {
        Intent intent = new Intent(ActivityTracker.getInstance().getActivity(), CustomServiceActivity.class);
        ActivityTracker.getInstance().getActivity().startActivity(intent);
    }

    /**
     * 加载参数
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        // With no arguments, account keeps whatever value it already had; a Bundle without the
        // "entity" key has the same effect because userInfo comes back null.
        if (bundle == null) {
            return;
        }
        userInfo = (UserInfo) bundle.getSerializable("entity");
        if (userInfo != null) {
            this.account = userInfo.getLoginName();
        }
        typeId = 1;

    }


    /**
     * Shared by the back button and the hardware back key, so both paths log the same close event.
     */
    protected void closeDialog() {
        dismissWithAnimation();
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭忘记密码弹窗", "login_forgot_close", "");
    }

    /**
     * 请求验证码
     */
    protected void requestVerifyCode() {
        // Repeated taps are dropped under the "verify_code" debounce key, and a running countdown
        // blocks a second send until it ends.
        if (ClickGuard.isFastClick("verify_code")) {
            return;
        }
        if (tvGetCode != null && tvGetCode.isCounting()) {
            return;
        }
        final String account = etAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast( "手机号码不能为空");
            return;
        }
        VerifyCodeRequest request = new VerifyCodeRequest();
        this.account = account;
        if (CheckUtil.isPhoneNumberValid(account)) {// 判断是否是手机登录
            this.accountType = "1";
            request.setPhone(account);
            request.setBindEmail("");
        } else if (CheckUtil.checkEmailValid(account)) {// 判断是否是邮箱登录
            this.accountType = "2";
            request.setPhone("");
            request.setBindEmail(account);
        } else {
            showToast( "手机号码有误");
            return;
        }
        request.setSmsCodeStatus(this.smsCodeStatus);
        request.setTypeId(typeId);
        request.setAreaCode(areaCode);
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_REQ, "忘记密码获取验证码", "login_forgot_send_code_req", "account = " + account);
        // The loading dialog is dismissed in both callbacks, so it never outlives the request.
        final LoadingDialog loading = LoadingDialog.show(getActivity(), "获取验证码中...");
        requestManager.execute(ApiCalls.sendVerifyCode(ValidCodeType.NORMAL, request), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                final DataResponse response = (DataResponse) result;
                LoadingDialog.dismiss(loading);
                if (tvGetCode != null) {
                    // The countdown starts only after a successful send, so after a failure the
                    // user can tap again right away.
                    tvGetCode.startCountdown();// 开始倒计时
                }
                hideSystemUi();
                EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_RESP, "忘记密码获取验证码成功", "login_forgot_send_code_suc", "");
            }

            @Override
            public void onFailure(XJNetworkException e) {
                LoadingDialog.dismiss(loading);
                showToast(e.getMessage());
                EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_RESP, "忘记密码获取验证码失败", "login_forgot_send_code_fail", e.getMessage());
            }
        });
    }

    /**
     * 提交账号
     */
    protected void submitAccount() {
        // Unlike requestVerifyCode, this treats any input that is not a valid phone number as an
        // email. Phone input gets the code-format check, whose non-empty result is the message
        // shown; email input is only checked for a non-empty code.
        this.account = etAccount.getText().toString().trim();
        if (TextUtils.isEmpty(this.account)) {
            ToastUtil.showToast("请输入用户名", ActivityTracker.getInstance().getActivity());
            return;
        }
        ValidVerifyCodeRequest request = new ValidVerifyCodeRequest();
        final String code = etCode.getText().toString().trim();

        String errMsg = null;
        if (CheckUtil.isPhoneNumberValid(this.account)) {// 判断是否是手机登录
            this.accountType = "1";
            request.setPhone(this.account);
            errMsg = CheckUtil.checkCodeVaild(code);
        } else {
            this.accountType = "2";
            request.setBindEmail(this.account);
            if (TextUtils.isEmpty(code)) {
                errMsg = "请输入验证码";
            }
        }
        if (!TextUtils.isEmpty(errMsg)) {
            showToast(errMsg);
            return;
        }
        // The key code is sent empty and the typed code goes in the code field.
        request.setKeyCode("");
        request.setCode(code);
        validateCode(request);
    }

    protected void initViews() {

        // 注入视图
        ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).inject(rootView,this);

        ViewUtil.setFocusable(etAccount, etCode);
        // Gives the account field focus once both fields have been made focusable.
        etAccount.requestFocus();

        etAccount.setHint("请输入账户");
        CheckUtil.inputFilterSpace(etAccount, etCode);
        etAccount.addTextChangedListener(new CloseableTextWatcher(ivDelAccount));
        tvGetCode.setText("获取");

        // Only a login name that is a valid phone number is prefilled, with the cursor placed at
        // its end; an email login name leaves the field empty.
        if (!TextUtils.isEmpty(this.account) && CheckUtil.isPhoneNumberValid(this.account)) {
            etAccount.setText(this.account);
            etAccount.setSelection(account.length());
        }

        hideSystemUi();
        tvVersion.setText(XJGame.getSDKVersion());
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch compares the view's id with an injected view's id, so the views must have
        // been injected before any tap arrives.
        if (id == ivBack.getId()) {
            closeDialog();
        } else if (id == ivDelAccount.getId()) {
            EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CLICK, "清除账号", "login_forgot_click_clear", "etAccount = " + etAccount);
            ViewUtil.clearInput(etAccount);
        } else if (id == tvGetCode.getId()) {
            requestVerifyCode();
        } else if (id == btnNext.getId()) {
            submitAccount();
        } else if (id == tvContactCustomer.getId()) {
            startCustomerService();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadArguments has to run before initViews so that the prefill check sees the account
        // taken from UserInfo.
        rootView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity())
                .getLayoutView("dialog_valid_phone");
        loadArguments();
        initViews();
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_SHOW, "显示忘记密码弹窗", "login_forgot_show", "");
        return rootView;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the back key (returns true) after closing, so the key does not reach the host;
        // other keys are left to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeDialog();
            return true;
        }
        return false;
    }


    /**
     * Passing a null userInfo still sets an empty Bundle, so loadArguments finds arguments but no
     * entity.
     */
    public static ForgotPasswordDialog newInstance(UserInfo userInfo) {
        Bundle args = new Bundle();
        if (userInfo != null) {
            args.putSerializable("entity", userInfo);
        }
        ForgotPasswordDialog fragment = new ForgotPasswordDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void bindListeners() {
        // Each view is bound through checkViewAndSetEvent with this as the handler;
        // unbindListeners repeats the same calls with null to detach them.
        super.bindListeners();
        ViewUtil.checkViewAndSetEvent(ivBack,this);
        ViewUtil.checkViewAndSetEvent(ivDelAccount,this);
        ViewUtil.checkViewAndSetEvent(tvGetCode,this);
        ViewUtil.checkViewAndSetEvent(btnNext,this);
        ViewUtil.checkViewAndSetEvent(tvContactCustomer,this);
    }

    @Override
    public void unbindListeners() {
        super.unbindListeners();
        ViewUtil.checkViewAndSetEvent(ivBack,null);
        ViewUtil.checkViewAndSetEvent(ivDelAccount,null);
        ViewUtil.checkViewAndSetEvent(tvGetCode,null);
        ViewUtil.checkViewAndSetEvent(btnNext,null);
        ViewUtil.checkViewAndSetEvent(tvContactCustomer,null);
    }


    public void setValidListener(AccountValidListener validListener) {
        this.validListener = validListener;
    }

    /**
     * 通用验证码校验
     *
     * @param request
     */
    private void validateCode(ValidVerifyCodeRequest request) {
        // On success the current account, areaCode and accountType go to the listener before the
        // dialog closes. On failure only a toast and an event follow, so the user can correct the
        // code and submit again.
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_REQ, "忘记密码校验验证码", "login_forgot_valid_code_req", "");

        requestManager.execute(ApiCalls.verifyValidCode(ValidCodeType.NORMAL, request), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                final DataResponse response = (DataResponse) result;
                hideSystemUi();
                btnNext.setEnabled(true);

                // 验证码校验成功并且点击下一步
                validListener.onAccountValid(ForgotPasswordDialog.this.account, areaCode, accountType);
                dismissWithAnimation();
                EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_RESP, "忘记密码校验验证码成功", "login_forgot_valid_code_suc", "");


            }

            @Override
            public void onFailure(XJNetworkException e) {
                showToast(e.getMessage());
                EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_RESP, "忘记密码校验验证码失败", "login_forgot_valid_code_fail", e.getMessage());
            }
        });
    }
}
