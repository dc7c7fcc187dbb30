/*
 * Runs the account-and-password login screen, with an extra verification-code mode for remote
 * logins. initViews reads the optional UserInfo from the launching Intent, shows or hides the code
 * row to match, and wires every control to onClick, which dispatches on view id. initData then
 * pre-fills the inputs from that UserInfo or from the first saved account. Pressing login first
 * requires the agreement checkbox, going through a confirmation screen when it is unchecked, and
 * then attemptLogin validates input, disables the button and either verifies the code first
 * (remote mode) or goes straight to doLogin. doLogin picks phone, email or plain name as the login
 * type and hands a new UserInfo to the LoginFlow, while failure paths call onRegisterCancelled to
 * re-enable the button.
 */
package com.calvira.sdk.function.login.page;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvira.sdk.ApiCalls;
import com.calvira.sdk.UpdatePasswordDialog;
import com.calvira.sdk.UserAgreementDialog;
import com.calvira.sdk.PrivacyPolicyDialog2;
import com.calvira.sdk.LoginView;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.LoadingDialog;
import com.calvira.sdk.ForgotPasswordDialog;
import com.calvira.sdk.ResourceLoader;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.BaseDialogFragment;
import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.UserAccountAdapter;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.activity.CustomServiceActivity;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.callback.ActionCallBack;
import com.calvira.sdk.dialog.beforelogin.SecondPrivacyAgreementActivity;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.entity.type.ValidCodeType;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.login.LoginFlow;
import com.calvira.sdk.function.login.LoginSession;
import com.calvira.sdk.http.request.ValidVerifyCodeRequest;
import com.calvira.sdk.http.request.VerifyCodeRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.util.common.CheckUtil;
import com.calvira.sdk.util.common.ClickGuard;
import com.calvira.sdk.util.common.CloseableTextWatcher;
import com.calvira.sdk.util.common.SoftHideKeyBoardUtil;
import com.calvira.sdk.util.common.ViewUtil;
import com.calvira.sdk.widget.TimeTextView;

/**
 * @description 用户名和密码登录
 */
public class NormalUserLoginActivity extends BaseLoginActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoginView {
    /*
     * 控件
     */
    @Inject("ll_account")
    private LinearLayout accountLayout;
    @Inject("iv_back")
    private ImageView ivBack;
    @Inject("et_account")
    private EditText etAccount;
    @Inject("et_password")
    private EditText etPassword;
    @Inject("iv_del_account")
    private ImageView ivDelAccount;
    @Inject("iv_del_password")
    private ImageView ivDelPassword;
    @Inject("iv_select")
    private ImageView ivSelect;
    @Inject("iv_show_password")
    private ImageView ivShowPassword;
    @Inject("btn_login")
    private Button btnLogin;
    @Inject("tv_user_agreement")
    private TextView tvUserAgreement;
    @Inject("tv_privacy_policy")
    private TextView tvPrivacyPolicy;
    @Inject("cb_select_agreement")
    private CheckBox cbSelectAgreement;

    @Inject("iv_customer")
    private ImageView tvContactCustomer;
    @Inject("tv_forget_psw")
    private TextView tvForgetPsw;

    /**
     * Flipped on each eye-icon tap; togglePasswordVisibility passes the new value to ViewUtil to
     * switch the field and icon.
     */
    private boolean passwordVisible = false;//密码是否可见
    /**
     * Kept as fields so unbindClickListeners can remove the same watcher instances it added; each
     * is built with the delete icon of its input.
     */
    private CloseableTextWatcher accountWatcher;
    private CloseableTextWatcher passwordWatcher;
    private String cachedAccount = "";
    /**
     * Comes from the Intent extra, the first saved account, a dropdown pick, or a fresh empty
     * UserInfo, so after initData it is non-null; showForgetPassword writes into it and needs
     * that.
     */
    private UserInfo userInfo;//用户信息
    /*
     * 异地登录相关
     */
    private boolean isRemoteLogin = false;//是否异地登录
    /* 异地登录参数 */
    @Inject("ll_code")
    private LinearLayout llVerifyCode;
    /**
     * Read only by loginWithVerifyCode, so its content matters only in remote mode.
     */
    @Inject("et_code")
    protected EditText etCode;
    /**
     * Its running countdown blocks new code requests in requestVerifyCode.
     */
    @Inject("tv_get_code")
    protected TimeTextView tvGetCode;
    @Inject("ll_agreement")
    private LinearLayout llAgreement;
    /*
     * 用到的其他工具
     */
    private String logTag = getClass().getSimpleName();

    /* ==================== 初始化 ==================== */

    /**
     * 设置帐号删除事件
     */
    private void observeAccountDelete() {
        // When a saved account is deleted from the dropdown and it matches the typed account by
        // mobile number, bound email or login name, both inputs are cleared. The popup is
        // dismissed only if that deletion leaves the list empty.
        getLoginPageHelper().setAdapterListener(new UserAccountAdapter.OnItemDeleteListener() {
            @Override
            public void delete(UserInfo userInfo) {
                String account = String.valueOf(etAccount.getText());
                if (userInfo != null && (account.equals(userInfo.getInputMobileNo()) || account.equals(userInfo.getInputBindEmail()) || account.equals(userInfo.getLoginName()))) {
                    etAccount.setText("");
                    etPassword.setText("");
                    if (getLoginPageHelper().getAdapter().getCount() == 0) {
                        dismissAccountPopup();
                    }
                }
            }
        });
    }

    /**
     * With no Intent or no "entity" extra, userInfo stays null and isRemoteLogin keeps its false
     * default, so initData falls back to saved accounts and the code row stays hidden.
     */
    private void loadIntentUserInfo() {
        // 从 Intent 获取预填用户数据
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The key matches the one createIntent writes.
        userInfo = (UserInfo) intent.getSerializableExtra("entity");
        if (userInfo != null) {
            isRemoteLogin = userInfo.isRemote;
        }
    }

    /**
     * All clicks funnel into onClick and dropdown picks into onItemClick; unbindClickListeners
     * undoes each of these registrations.
     */
    private void bindClickListeners() {
        ivDelAccount.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        getLoginPageHelper().getListView().setOnItemClickListener(this);
        ivBack.setOnClickListener(this);
        ivDelPassword.setOnClickListener(this);
        ivShowPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvContactCustomer.setOnClickListener(this);

        accountWatcher = new CloseableTextWatcher(ivDelAccount);
        passwordWatcher = new CloseableTextWatcher(ivDelPassword);
        etAccount.addTextChangedListener(accountWatcher);
        etPassword.addTextChangedListener(passwordWatcher);

        tvUserAgreement.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        cbSelectAgreement.setOnClickListener(this);
        tvForgetPsw.setOnClickListener(this);
        tvGetCode.setOnClickListener(this); // 验证码获取
    }

    /**
     * In remote mode the agreement row is hidden and the box is forced checked, so the login click
     * in onClick skips the confirmation screen and calls attemptLogin directly.
     */
    private void updateVerifyCodeVisibility() {
        llVerifyCode.setVisibility(isRemoteLogin ? View.VISIBLE : View.GONE);
        if (isRemoteLogin) {
            llAgreement.setVisibility(View.GONE);
            cbSelectAgreement.setChecked(true);
        }
    }

    /**
     * Removes every listener bindClickListeners added, so the views and popup list stop calling
     * back into this activity once onDestroy runs.
     */
    private void unbindClickListeners() {
        ivDelAccount.setOnClickListener(null);
        ivSelect.setOnClickListener(null);
        getLoginPageHelper().getListView().setOnItemClickListener(null);
        ivBack.setOnClickListener(null);
        ivDelPassword.setOnClickListener(null);
        ivShowPassword.setOnClickListener(null);
        btnLogin.setOnClickListener(null);
        tvContactCustomer.setOnClickListener(null);

        etAccount.removeTextChangedListener(accountWatcher);
        etPassword.removeTextChangedListener(passwordWatcher);

        tvUserAgreement.setOnClickListener(null);
        tvPrivacyPolicy.setOnClickListener(null);
        cbSelectAgreement.setOnClickListener(null);
        tvForgetPsw.setOnClickListener(null);
        tvGetCode.setOnClickListener(null);
    }

    /* ==================== 点击事件 ==================== */

    private void focusAccountInput() {
        // Puts the caret after the pre-filled text before focusing, then shows the delete icon for
        // that text.
        etAccount.setSelection(etAccount.getText().length());
        etAccount.requestFocus();
        ivDelAccount.setVisibility(View.VISIBLE);
    }

    private void goBack() {
        finish();
    }

    private void openCustomService() {
        // Starts the customer-service screen from the activity tracked by ActivityTracker rather
        // than from this one.
        ActivityTracker.getInstance().getActivity().startActivity(new Intent(ActivityTracker.getInstance().getActivity(), CustomServiceActivity.class));
    }

    private void showForgetPassword() {
        // The typed account overwrites the login name on the shared userInfo, which is then handed
        // to the dialog so it opens with what the user entered.
        String account = etAccount.getText().toString().trim();
        userInfo.setLoginName(account);
        ForgotPasswordDialog dialog = ForgotPasswordDialog.newInstance(userInfo);
        dialog.setValidListener(new ForgotPasswordDialog.AccountValidListener() {
            @Override
            public void onAccountValid(String account, String areaCode, String accountType) {
                // Once the first dialog accepts the account, a second dialog for setting the new
                // password opens; its callback is empty, so its result does not come back to this
                // screen.
                BaseDialogFragment fragment = UpdatePasswordDialog.newInstance(account, areaCode, accountType);
                fragment.setCallBack(new ActionCallBack() {
                    @Override
                    public void onActionResult(String tag, Object data) {
                    }
                });
                fragment.showDialog(NormalUserLoginActivity.this.getFragmentManager());
            }
        });
        dialog.showDialog(getFragmentManager());
    }

    private void attemptLogin() {
        // Repeated taps under the "login_account_submit" key are dropped before any checks, so one
        // press sends at most one request.
        if (ClickGuard.isFastClick("login_account_submit")) return;

        String account = etAccount.getText().toString();
        // checkAccountVaild returns an error message, and an empty result means the account
        // passed.
        String error = CheckUtil.checkAccountVaild(account);
        if (!TextUtils.isEmpty(error)) {
            ToastUtil.showToast(error, this);
            return;
        }

        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast("请输入密码", this);
            return;
        }

        SoftHideKeyBoardUtil.closeKeyboard(ActivityTracker.getInstance().getActivity());

        if (btnLogin != null) {
            // The button stays disabled while the request runs; onRegisterCancelled re-enables it
            // on the failure paths here (empty code, rejected code).
            btnLogin.setEnabled(false);
        }

        // Remote mode verifies the code with the server first, and loginWithVerifyCode then calls
        // doLogin with the flag set to true; otherwise login starts at once with false.
        if (isRemoteLogin) {
            loginWithVerifyCode(account, password);
        } else {
            doLogin(account, password, false);
        }
    }

    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        ViewUtil.isShowPassword(ActivityTracker.getInstance().getActivity(), etPassword, passwordVisible, ivShowPassword);
    }
    /* ==================== 公共方法 ==================== */

    public void setRemoteLogin(boolean isRemoteLogin) {
        // Public entry for switching modes; it also re-applies the code-row and agreement
        // visibility at once.
        this.isRemoteLogin = isRemoteLogin;
        updateVerifyCodeVisibility();
    }

    /* ==================== LoginView 接口实现 ==================== */

    @Override
    public void onRegisterCancelled() {
        // 重新启用登录按钮
        if (btnLogin != null) {
            btnLogin.setEnabled(true);
        }
    }

    /* ==================== 覆写基类方法 ==================== */

    @Override
    protected void initData() {
        // Intent data wins over saved accounts. A saved first account fills the inputs only when
        // CheckUtil.checkUserInfo returns false, and its password is set even if empty, while an
        // Intent password is applied only when non-empty.
        AccountPopup popup = getLoginPageHelper();
        if (userInfo == null) {
            UserInfo firstUserInfo = popup.getFirstAccount();
            if (firstUserInfo != null) {
                userInfo = firstUserInfo;
                if (!CheckUtil.checkUserInfo(userInfo)) {
                    String contactAccount = UserSession.getContactAccount(userInfo);
                    etAccount.setText(contactAccount);
                    focusAccountInput();
                    etPassword.setText(userInfo.getLoginPwd());
                }
            } else {
                // With no saved accounts an empty UserInfo is created so later code such as
                // showForgetPassword never sees null.
                userInfo = new UserInfo();
            }
        } else {
            String contactAccount = UserSession.getContactAccount(userInfo);
            etAccount.setText(contactAccount);
            focusAccountInput();
            String password = userInfo.getLoginPwd();
            if (!TextUtils.isEmpty(password)) {
                etPassword.setText(password);
            }
        }

        Config config = SdkConfig.config;
        // The customer-service icon shows only when config exists and its status string equals
        // "100"; a null config hides it.
        if (config != null && "100".equals(config.customServiceStatus)) {
            tvContactCustomer.setVisibility(View.VISIBLE);
        } else {
            tvContactCustomer.setVisibility(View.GONE);
        }

        // Registered after the pre-fill, so deleting the entry just loaded into the inputs clears
        // them.
        observeAccountDelete();
    }

    @Override
    protected void initViews() {
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW, "显示账号密码登录页", "login_account_show", "");
        tvUserAgreement.setTextColor(ResourceLoader.getInstance().getThemeColor(this));
        tvPrivacyPolicy.setTextColor(ResourceLoader.getInstance().getThemeColor(this));

        // Both inputs filter out spaces while typing, so the account is checked and sent without
        // embedded spaces.
        CheckUtil.inputFilterSpace(etAccount);
        CheckUtil.inputFilterSpace(etPassword);
        ViewUtil.setFocusable(etAccount, etPassword);
        etAccount.requestFocus();
        // Builds the saved-account popup anchored on the account row; showAccountDropDown and
        // dismissAccountPopup act on it later.
        getLoginPageHelper().show(AccountPopup.PopupOptions.forAllAccounts(accountLayout));

        // Must run before updateVerifyCodeVisibility, which reads the isRemoteLogin value this
        // load sets from the Intent.
        loadIntentUserInfo();
        updateVerifyCodeVisibility();
        bindClickListeners();
    }

    @Override
    public void onClick(View v) {
        // Each branch compares against an injected view's id; a view with no matching branch does
        // nothing.
        int id = v.getId();
        if (id == ivBack.getId()) {
            goBack();
        } else if (id == ivDelAccount.getId()) {
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "清除账号", "login_account_click_clear_account", "");
            ViewUtil.clearInput(etAccount);
        } else if (id == ivSelect.getId()) {
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "账号下拉", "login_account_click_select", "");
            showAccountDropDown();
        } else if (id == ivDelPassword.getId()) {
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "清除密码", "login_account_click_clear_pwd", "");
            ViewUtil.clearInput(etPassword);
        } else if (id == ivShowPassword.getId()) {
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "显示密码", "login_account_click_show_pwd", "");
            togglePasswordVisibility();
        } else if (id == btnLogin.getId()) {
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "点击登录", "login_account_click_login", "");
            // With the box unchecked, login waits for the confirmation screen;
            // handleActivityResult resumes it under request code 1000002.
            if (!cbSelectAgreement.isChecked()) {
                startActivityForResult(SecondPrivacyAgreementActivity.createIntent(this, "同意并登录"), 1000002);
            } else {
                attemptLogin();
            }
        } else if (id == tvContactCustomer.getId()) {
            openCustomService();
        } else if (id == cbSelectAgreement.getId()) {
            // Only reports the tap; the CheckBox toggles its own checked state.
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "勾选用户协议", "login_account_click_agreement", "");
        } else if (v.getId() == tvUserAgreement.getId()) {
            UserAgreementDialog dialog = UserAgreementDialog.newInstance(0);
            dialog.showDialog(getFragmentManager());
        } else if (v.getId() == tvPrivacyPolicy.getId()) {
            PrivacyPolicyDialog2 dialog = PrivacyPolicyDialog2.newInstance(0);
            dialog.showDialog(getFragmentManager());
        } else if (id == tvGetCode.getId()) { // 获取验证码
            requestVerifyCode();
        } else if (id == tvForgetPsw.getId()) {
            showForgetPassword();
        }
    }

    @Override
    protected void onDestroy() {
        unbindClickListeners();
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭账号密码登录页", "login_account_close", "");
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The picked account replaces userInfo, so later actions such as forgot-password use it;
        // its password fills the field even when empty, and the popup then closes.
        userInfo = (UserInfo) getLoginPageHelper().getAdapter().getItem(position);
        String account = UserSession.getContactAccount(userInfo);
        etAccount.setText(account);
        focusAccountInput();
        String password = userInfo.getLoginPwd();
        etPassword.setText(password);
        dismissAccountPopup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "账号密码登录页onPause", "login_account_pause", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "账号密码登录页onResume", "login_account_resume", "");
    }
    /* ==================== 验证码相关（仅异地登录） ==================== */

    protected void requestVerifyCode() {
        // Two guards stop duplicate sends: rapid taps under the "verify_code" key, and an active
        // countdown on the button.
        if (ClickGuard.isFastClick("verify_code")) return;
        if (tvGetCode != null && tvGetCode.isCounting()) {
            return;
        }
        // The code is requested for the trimmed account; an empty one stops here with a toast and
        // no request.
        String account = etAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast("用户名不能为空", this);
            return;
        }
        VerifyCodeRequest request = new VerifyCodeRequest();
        request.setLoginId(account);
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_REQ, "获取登录验证码", "login_send_code_req", "");
        final LoadingDialog loadingDialog = LoadingDialog.show(this, "获取验证码中...");
        // The loading dialog is dismissed in both callbacks, so it never outlives the request.
        lifecycleHelper.execute(ApiCalls.sendVerifyCode(ValidCodeType.REMOTE, request),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object value) {
                        handleSuccess((DataResponse) value);
                    }

                    // The countdown starts only after the server accepts the send, so a failed
                    // request leaves the button usable for an immediate retry.
                    public void handleSuccess(DataResponse resp) {
                        LoadingDialog.dismiss(loadingDialog);
                        if (tvGetCode != null) {
                            tvGetCode.startCountdown();
                        }
                        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_RESP, "获取登录验证码成功", "login_send_code_suc", "");
                    }

                    @Override
                    public void onFailure(XJNetworkException e) {
                        LoadingDialog.dismiss(loadingDialog);
                        ToastUtil.showToast(e.getMessage(), NormalUserLoginActivity.this);
                        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_RESP, "获取登录验证码失败", "login_send_code_fail", e.getMessage());
                    }
                });
    }

    /**
     * 异地登录时，先校验验证码，成功后继续登录
     */
    private void loginWithVerifyCode(final String account, final String password) {
        // An empty code fails locally: a toast, an event, and the button is re-enabled through
        // onRegisterCancelled.
        final String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast("请输入验证码", this);
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "账号密码登录-请输入验证码", "login_account_valid_code_empty", "");
            onRegisterCancelled();
            return;
        }
        // Without lifecycleHelper no verification request is sent and the method ends here.
        if (lifecycleHelper == null) {
            return;
        }
        ValidVerifyCodeRequest request = new ValidVerifyCodeRequest();
        request.setCode(code);
        request.setLoginId(account);
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_REQ, "校验登录验证码", "login_account_valid_code_req", "");
        lifecycleHelper.execute(ApiCalls.verifyValidCode(ValidCodeType.REMOTE, request), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object value) {
                handleSuccess((DataResponse) value);
            }

            public void handleSuccess(DataResponse resp) {
                // Login runs only after the server accepts the code. On failure a toast is shown
                // and the login button comes back.
                doLogin(account, password, true);
                EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_RESP, "校验登录验证码成功", "login_account_valid_code_suc", "");
            }

            @Override
            public void onFailure(XJNetworkException e) {
                // Re-enables the login button before the error toast so the user can correct the
                // code and retry.
                onRegisterCancelled();
                ToastUtil.showToast(e.getMessage(), NormalUserLoginActivity.this);
                EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_RESP, "校验登录验证码失败", "login_account_valid_code_fail", e.getMessage());
            }
        });
    }

    /**
     * Builds the launch Intent with the user under "entity", the key loadIntentUserInfo reads
     * back.
     */
    public static Intent createIntent(Activity activity, UserInfo user) {
        Intent intent = new Intent(activity, NormalUserLoginActivity.class);
        intent.putExtra("entity", user);
        return intent;
    }

    @Override
    public void showToast(String message) {
        // Every toast through this LoginView method is also reported as a "login_fail" event
        // carrying the message.
        super.showToast(message);
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "账号密码登录失败", "login_fail", message);
    }

    /**
     * 处理异地登录
     */
    @Override
    public void handleRemoteLogin(UserInfo userInfo, String message) {
        // 设置为异地登录模式
        setRemoteLogin(true);
        // The user must then request a code and press login again, which this time passes through
        // loginWithVerifyCode.
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "账号密码登录-异地登录", "login_account_remote_login", "");
    }

    private void doLogin(String account, String password, boolean validRemoteCodeSuc) {
        UserInfo user = new UserInfo();
        user.setLoginName(account);
        user.setLoginPwd(password);
        user.setValidRemoteCodeSuc(validRemoteCodeSuc);
        user.setVisitor("101");
        if (CheckUtil.isPhoneNumberValid(account)) {
            user.setInputMobileNo(account);
            user.setTypeId("" + LoginType.PHONE.getLoginType());
        } else if (CheckUtil.checkEmailValid(account)) {
            user.setInputBindEmail(account);
            user.setTypeId("" + LoginType.EMAIL.getLoginType());
        } else {
            user.setTypeId("" + LoginType.NORMAL.getLoginType());
        }

        AppLogger.getDefault().debug("typeId :" + user.getTypeId());
        loginRemote(user);
    }

    private void loginRemote(UserInfo user) {
        // If LoginSession returns no flow, nothing is sent and the button stays as attemptLogin
        // left it.
        LoginFlow flow = LoginSession.loginAndGetHandler(this);
        if (flow != null) {
            flow.onServerLogin(user);
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.getLogger(false).infoFormat(logTag, " requestCode [{0}],  resultCode [{1}],   data [{2}]", requestCode, resultCode, data);
        // Only an OK result for the agreement request counts: the box is checked so the next
        // onClick goes straight through, and the login is retried at once.
        if (requestCode == 1000002
                && resultCode == Activity.RESULT_OK) {
            cbSelectAgreement.setChecked(true);
            attemptLogin();
        }
    }

    @Override
    protected String getLayoutName() {
        // Layout resource name the base class loads for this screen.
        return "activity_login_account";
    }
}
