/*
 * A login screen that signs in with an account name and password as the test-account login type.
 * initViews reads the intent's UserInfo, binds every listener and shows the saved-account popup.
 * initData then fills the fields from that UserInfo, or else from the first saved account, so an
 * account passed in the intent is shown only if initViews runs first. Tapping login needs the
 * agreement box checked; otherwise an agreement screen opens, and a RESULT_OK from it checks the
 * box and submits. submitLogin either verifies a remote code first or goes straight to building a
 * fresh UserInfo and handing it to the LoginFlow from LoginSession.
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

import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.ApiCalls;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.ForgotPasswordDialog;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.LoginView;
import com.calvira.sdk.PrivacyPolicyDialog2;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.UpdatePasswordDialog;
import com.calvira.sdk.UserAccountAdapter;
import com.calvira.sdk.UserAgreementDialog;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.BaseDialogFragment;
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
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.util.common.CheckUtil;
import com.calvira.sdk.util.common.CloseableTextWatcher;
import com.calvira.sdk.util.common.SoftHideKeyBoardUtil;
import com.calvira.sdk.util.common.ViewUtil;

public class TestNormalUserLoginActivity extends BaseLoginActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoginView {

    //region View

    @Inject("iv_back")
    private ImageView ivBack; // 返回键

    /**
     * Passed to AccountPopup.PopupOptions.forAllAccounts when initViews shows the saved-account
     * popup.
     */
    @Inject("ll_account")
    private LinearLayout accountLayout;

    @Inject("et_account")
    private EditText etAccount; // 账号

    @Inject("iv_del_account")
    private ImageView ivDelAccount; // 账号删除X按钮

    @Inject("iv_select")
    private ImageView ivSelect;//账号下拉图标

    @Inject("et_password")
    private EditText etPassword; // 密码

    @Inject("iv_del_password")
    private ImageView ivDelPassword;

    @Inject("iv_show_password")
    private ImageView ivShowPassword;

    @Inject("btn_login")
    private Button btnLogin;// 登录

    @Inject("iv_customer")
    private ImageView tvContactCustomer;

    @Inject("cb_select_agreement")
    private CheckBox cbSelectAgreement;

    @Inject("tv_forget_psw")
    private TextView tvForgetPsw;

    @Inject("tv_user_agreement")
    private TextView tvUserAgreement;

    @Inject("tv_privacy_policy")
    private TextView tvPrivacyPolicy;
    //endregion

    private boolean passwordVisible = false; // 当前密码是否显示
    /**
     * Kept as fields so unbindListeners can remove the same instances bindListeners added; each
     * watcher is given its field's clear button.
     */
    private CloseableTextWatcher accountWatcher;
    private CloseableTextWatcher passwordWatcher;

    /**
     * Starts from the intent's UserInfo.isRemote and is set true by handleRemoteLogin. When true,
     * submitLogin verifies the remote code before logging in.
     */
    private boolean remoteLogin = false; // 是否远程验证后的登录请求
    /**
     * The account shown on the page: it comes from the intent's "entity" extra, else the first
     * saved account, else an empty UserInfo, and it is replaced when a popup item is picked; after
     * initData it is non-null, which startForgetPassword relies on.
     */
    private UserInfo userInfo;
    /**
     * Log tag used by handleActivityResult.
     */
    private String tag = getClass().getSimpleName();

    //region 视图监听


    private void readIntentExtras() {
        Intent data = getIntent();
        // With no intent or no extra, userInfo stays null and remoteLogin stays false, so initData
        // falls back to the saved accounts.
        if (data == null) {
            return;
        }
        // The key matches the one createIntent writes.
        userInfo = (UserInfo) data.getSerializableExtra("entity");
        if (userInfo != null) {
            remoteLogin = userInfo.isRemote;
        }
    }


    /**
     * All view clicks go to onClick, which dispatches by view id, and list item clicks go to
     * onItemClick; unbindListeners undoes each of these.
     */
    private void bindListeners() {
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
    }


    /**
     * Mirrors bindListeners one for one and runs from onDestroy, so the views no longer hold this
     * activity as their listener.
     */
    private void unbindListeners() {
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
    }

    //endregion 视图监听

    //region 控制器

    private void placeholder() {

    }

    private void focusAccountInput() {
        // Moves the cursor to the end of the text, e.g. for "abc" the selection goes to index 3.
        etAccount.setSelection(etAccount.getText().length());
        etAccount.requestFocus();
        ivDelAccount.setVisibility(View.VISIBLE);
    }

    private void goBack() {
        finish();
    }

    private void openCustomerService() {
        // Starts the screen from whatever activity ActivityTracker holds as current, which need
        // not be this one.
        ActivityTracker.getInstance().getActivity().startActivity(
                new Intent(ActivityTracker.getInstance().getActivity(), CustomServiceActivity.class));
    }

    /**
     * 忘记密码
     */
    private void startForgetPassword() {
        String account = etAccount.getText().toString().trim();
        // The trimmed field text overwrites the login name on the shared userInfo before the
        // dialog receives it.
        userInfo.setLoginName(account);
        ForgotPasswordDialog dialog = ForgotPasswordDialog.newInstance(userInfo);
        dialog.setValidListener(new ForgotPasswordDialog.AccountValidListener() {
            @Override
            public void onAccountValid(String account, String areaCode, String accountType) {
                // Once the forgot-password dialog reports the account valid, a password update
                // dialog opens for that account, area code and account type.
                BaseDialogFragment dialogFragment = UpdatePasswordDialog.newInstance(account, areaCode, accountType);
                dialogFragment.setCallBack(new ActionCallBack() {
                    @Override
                    public void onActionResult(String action, Object result) {

                    }
                });
                dialogFragment.showDialog(getFragmentManager());
            }
        });
        dialog.showDialog(getFragmentManager());

    }

    private void submitLogin() {
        String account = etAccount.getText().toString();
        // A non-empty reason from CheckUtil means the account failed its check; it is toasted and
        // nothing is sent. The password is not checked here.
        String reason = CheckUtil.checkAccountVaild(account);
        if (!TextUtils.isEmpty(reason)) {
            ToastUtil.showToast(reason, this);
            return;
        }
        String password = etPassword.getText().toString();
        // The keyboard is closed before either request path starts.
        SoftHideKeyBoardUtil.closeKeyboard(ActivityTracker.getInstance().getActivity());
        // remoteLogin, set from the intent or by handleRemoteLogin, picks whether a remote code
        // must be verified first; both paths pass true as validRemoteCode.
        if (remoteLogin) {
            verifyRemoteThenLogin(account, password);
        } else {
            loginWithAccount(account, password, true);
        }
    }


    private void togglePasswordVisibility() {
        // The flag flips on each call, and ViewUtil applies the new state to the field and its
        // toggle icon.
        passwordVisible = !passwordVisible;
        ViewUtil.isShowPassword(ActivityTracker.getInstance().getActivity(), etPassword, passwordVisible, ivShowPassword);
    }

    private void registerAccountDeleteListener() {
        getLoginPageHelper()
                .setAdapterListener(new UserAccountAdapter.OnItemDeleteListener() {
                    @Override
                    public void delete(UserInfo userInfoOfAdapter) {
                        String currentAccount = String.valueOf(etAccount.getText());
                        if (userInfoOfAdapter != null) {
                            // Only when the deleted saved account matches the typed text by mobile
                            // number, bound email or login name are both fields cleared.
                            if (currentAccount.equals(userInfoOfAdapter.getInputMobileNo())
                                    || currentAccount.equals(userInfoOfAdapter.getInputBindEmail())
                                    || currentAccount.equals(userInfoOfAdapter.getLoginName())) {
                                etAccount.setText("");
                                etPassword.setText("");
                                // Removing the last saved account also dismisses the popup.
                                if (getLoginPageHelper().getAdapter().getCount() == 0) {
                                    dismissAccountPopup();
                                }
                            }
                        }
                    }
                });
    }
    //endregion 控制器


    public void setRemoteLogin(boolean remoteLogin) {
        // Only sets the flag; placeholder has no body.
        this.remoteLogin = remoteLogin;
        placeholder();
    }


    //region MyLoginView相关


    @Override
    public void onRegisterCancelled() {
        // Re-enables the login button after registration is cancelled; the null check covers a
        // call before the view is injected.
        if (btnLogin != null) {
            btnLogin.setEnabled(true);
        }
    }
    //endregion MyLoginView相关


    //region 生命周期

    @Override
    protected void initData() {
        AccountPopup loginPageHelper = getLoginPageHelper();
        // Three cases: no intent account with a saved one, no account at all (an empty UserInfo so
        // later code can write into it), or an account from the intent.
        if (userInfo == null) {
            // 未标识当前账号，尝试从已有的账号中填充页面
            UserInfo firstAccount = loginPageHelper.getFirstAccount();
            if (firstAccount != null) {
                userInfo = firstAccount; // 默认登录的账号
                // The saved account's name and password are filled only when
                // CheckUtil.checkUserInfo returns false for it.
                if (!CheckUtil.checkUserInfo(userInfo)) {
                    String account = UserSession.getContactAccount(userInfo);
                    etAccount.setText(account);
                    focusAccountInput();
                    etPassword.setText(userInfo.getLoginPwd());
                }
            } else {
                userInfo = new UserInfo();
            }
        } else {
            String account = UserSession.getContactAccount(userInfo);
            etAccount.setText(account);
            focusAccountInput();

            String loginPwd = userInfo.getLoginPwd();
            // Unlike the saved-account path, the intent's password is written only when it is
            // non-empty, so an empty one leaves the field as it was.
            if (!TextUtils.isEmpty(loginPwd)) {
                etPassword.setText(loginPwd);
            }
        }
        Config config = SdkConfig.config;
        // The customer service icon is visible only when a config exists and its status is the
        // string "100"; a null config hides it.
        if (config != null && "100".equals(config.customServiceStatus)) {
            tvContactCustomer.setVisibility(View.VISIBLE);
        } else {
            tvContactCustomer.setVisibility(View.GONE);
        }
        // Registered on every initData so deleting a saved account that is currently typed clears
        // the inputs.
        registerAccountDeleteListener();

    }


    @Override
    protected void initViews() {

        // Spaces are filtered out of both the account and password input.
        CheckUtil.inputFilterSpace(etAccount);
        CheckUtil.inputFilterSpace(etPassword);
        ViewUtil.setFocusable(etAccount, etPassword);
        etAccount.requestFocus();
        getLoginPageHelper().show(AccountPopup.PopupOptions.forAllAccounts(accountLayout));

        placeholder();
        // Intent extras are read before the listeners are bound, so no click can act on an unset
        // remoteLogin.
        readIntentExtras();
        bindListeners();

        // 上报数据
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW, "显示测试页面弹窗", "initView", "");

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // 返回
        if (id == ivBack.getId()) {
            goBack();
        }

        // 账号删除
        else if (id == ivDelAccount.getId()) {
            ViewUtil.clearInput(etAccount);
        }

        //账号下拉框切换
        else if (id == ivSelect.getId()) {
            showAccountDropDown();
        }

        // 密码删除
        else if (id == ivDelPassword.getId()) {
            ViewUtil.clearInput(etPassword);
        }

        // 密码可见性
        else if (id == ivShowPassword.getId()) {
            togglePasswordVisibility();
        }

        // 登录
        else if (id == btnLogin.getId()) {
            // Without agreement the login waits: the agreement screen opens with request code
            // 1000002, and handleActivityResult resumes the submission.
            if (!cbSelectAgreement.isChecked()) {
                final String text = "同意并登录";
                startActivityForResult(SecondPrivacyAgreementActivity.createIntent(this, text), 1000002);
                return;
            }
            submitLogin();
        }

        // 打开客服页面
        else if (id == tvContactCustomer.getId()) {
            openCustomerService();
        }

        // 选中
        else if (id == cbSelectAgreement.getId()) {

        }

        // 看一下用户协议
        else if (v.getId() == tvUserAgreement.getId()) {
            UserAgreementDialog.newInstance(0).showDialog(getFragmentManager());
        }

        // 查看隐私政策
        else if (v.getId() == tvPrivacyPolicy.getId()) {
            PrivacyPolicyDialog2.newInstance(0).showDialog(getFragmentManager());
        }

        // 忘记密码
        else if (id == tvForgetPsw.getId()) {
            startForgetPassword();
        }
    }

    //endregion


    @Override
    protected void onDestroy() {
        // Listeners are removed and the close event reported before the superclass tears down the
        // activity.
        unbindListeners();
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭测试页面弹窗", "onDestroy", "");
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The picked saved account replaces userInfo, its contact account and password fill the
        // fields, and the popup closes.
        userInfo = (UserInfo) getLoginPageHelper().getAdapter().getItem(position);
        String account = UserSession.getContactAccount(userInfo);
        etAccount.setText(account);
        focusAccountInput();
        etPassword.setText(userInfo.getLoginPwd());
        dismissAccountPopup();
    }

    @Override
    protected String getLayoutName() {
        return "activity_login_account";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 异地登录的远程验证
    private void verifyRemoteThenLogin(final String account, final String password) {
        // With no lifecycleHelper the method returns silently: no request, no toast, no login.
        if (lifecycleHelper == null) {
            return;
        }
        ValidVerifyCodeRequest request = new ValidVerifyCodeRequest();
        request.setLoginId(account);
        // Only the account is sent, as login id with the REMOTE code type; success logs in with
        // the same credentials, while failure toasts the exception's message and stops.
        lifecycleHelper.execute(ApiCalls.verifyValidCode(ValidCodeType.REMOTE, request), new HttpClient.ResponseCallback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse response) {
                loginWithAccount(account, password, true);
            }

            @Override
            public void onFailure(XJNetworkException exception) {
                ToastUtil.showToast(exception.getMessage(), TestNormalUserLoginActivity.this);
            }
        });
    }


    public static Intent createIntent(Activity activity, UserInfo userInfo) {
        // The "entity" extra is read back as a Serializable in readIntentExtras.
        Intent intent = new Intent(activity, TestNormalUserLoginActivity.class);
        intent.putExtra("entity", userInfo);
        return intent;
    }

    @Override
    public void handleRemoteLogin(UserInfo userInfo, String msg) {
        // Ignores both arguments and only sets the flag, so the next submitLogin goes through
        // remote code verification.
        setRemoteLogin(true);
    }


    /**
     * 真实的登录请求
     */
    private void loginWithAccount(String account, String pwd, boolean validRemoteCode) {
        // A new UserInfo is built from the raw inputs, separate from the userInfo field, with
        // visitor "101" and the TEST_ACCOUNT login type as a string.
        UserInfo userInfo = new UserInfo();
        userInfo.setLoginName(account);
        userInfo.setLoginPwd(pwd);
        userInfo.setValidRemoteCodeSuc(validRemoteCode);
        userInfo.setVisitor("101");
        userInfo.setTypeId(LoginType.TEST_ACCOUNT.getLoginType() + "");
        AppLogger.getDefault().log("typeId :" + userInfo.getTypeId());
        dispatchLogin(userInfo);

    }

    private void dispatchLogin(UserInfo userInfo) {
        LoginFlow flow = LoginSession.loginAndGetHandler(this);
        // If LoginSession returns no flow, the login is dropped with no message.
        if (flow != null) {
            flow.onServerLogin(userInfo);
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.getLogger(false).infoFormat(tag, " requestCode [{0}],  resultCode [{1}],   data [{2}]", requestCode, resultCode, data);

        // Only the agreement request with RESULT_OK checks the box and submits; a cancelled
        // agreement leaves the box unchecked and nothing is sent.
        if (requestCode == 1000002 && resultCode == Activity.RESULT_OK) {
            cbSelectAgreement.setChecked(true);
            submitLogin();
        }

    }
}
