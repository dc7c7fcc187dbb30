/*
 * A registration dialog fragment whose account field comes prefilled from the arguments and is
 * locked, so the user types only a password. A Register click validates the account, then the
 * password, then the agreement box. If the box is unchecked, SecondPrivacyAgreementActivity opens
 * with request code 1000002, and an OK result ticks the box and goes on. When the activation-code
 * status is "100", an ActivationCodeDialog comes first and its callback submits. Submitting hands
 * a RegisterRequest to the LoginSession handler and leaves the button disabled until
 * enableRegisterButton runs.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvira.sdk.callback.ActionCallBack;
import com.calvira.sdk.dialog.beforelogin.SecondPrivacyAgreementActivity;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.function.login.LoginFlow;
import com.calvira.sdk.function.login.LoginSession;
import com.calvira.sdk.http.request.login.RegisterRequest;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.XJGame;
import com.calvira.sdk.util.common.CheckUtil;
import com.calvira.sdk.util.common.ClickGuard;
import com.calvira.sdk.util.common.CloseableTextWatcher;
import com.calvira.sdk.util.common.ViewUtil;

public class RegisterFragment2 extends BaseDialogFragment implements View.OnClickListener,
        ButtonStateCallback {

    @Inject("tv_panel_title") private TextView tvPanelTitle;
    @Inject("ll_account") private LinearLayout llAccount;
    @Inject("imageView6") private ImageView ivLogo;
    @Inject("iv_back") private ImageView ivBack;
    @Inject("et_account") private EditText etAccount;
    @Inject("iv_del_account") private ImageView ivDelAccount;
    @Inject("et_password") private EditText etPassword;
    @Inject("iv_del_password") private ImageView ivDelPassword;
    @Inject("iv_show_password") private ImageView ivShowPassword;
    @Inject("cb_select_agreement") private CheckBox cbSelectAgreement;
    @Inject("tv_user_agreement") private TextView tvUserAgreement;
    @Inject("tv_privacy_policy") private TextView tvPrivacyPolicy;
    @Inject("btn_register") private Button btnRegister;
    @Inject("tv_version") private TextView tvVersion;

    /**
     * This is read from the "string" argument set by newInstance, and it is null when no arguments
     * were given.
     */
    private String accountName;
    private boolean passwordVisible = false;
    /**
     * Both watchers are kept so that unbindListeners can remove the same instances it added.
     */
    private CloseableTextWatcher accountWatcher;
    private CloseableTextWatcher passwordWatcher;

    //region private methods
    private void checkAccountAndRegister() {

        // The activation dialog gets the trimmed account name. Its callback ignores the type and
        // result it is given, disables the button and submits.
        BaseDialogFragment baseDialogFragment = ActivationCodeDialog.newInstance(etAccount.getText().toString().trim(), "1");
        baseDialogFragment.setCallBack(new ActionCallBack() {
            @Override
            public void onActionResult(String type, Object result) {
                btnRegister.setEnabled(false);
                submitRegister();
            }
        });
        baseDialogFragment.showDialog(ActivityTracker.getInstance().getActivity().getFragmentManager());
    }

    private void onCloseClicked() {
        dismissWithAnimation();
        // The dialog is dismissed first, then the close is tracked as a login event.
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭注册弹窗", "register_dialog_close", "");
    }

    private void submitRegister() {
        String name = etAccount.getText().toString().trim();
        String pass = etPassword.getText().toString().trim();
        RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.setLoginName(name);
        registerRequest.setLoginPwd(pass);
        registerRequest.setYwPwd(pass);
        registerRequest.setVisitor("101");
        registerRequest.setTypeId(LoginType.NORMAL.getLoginType());
        // The button is disabled before the hand-off. If no LoginSession handler is set, nothing
        // is sent and the button stays disabled.
        btnRegister.setEnabled(false);
        LoginFlow registerFlow = LoginSession.getHandler();
        if (registerFlow != null) {
            registerFlow.submitRegister(registerRequest);
        }
    }

    private void onRegisterClicked() {
        // The "register_submit" key debounces fast repeat taps, which includes taps that come back
        // through onActivityResult.
        if (ClickGuard.isFastClick("register_submit")) {
            return;
        }
        // Only the exact string "100" sends the user through the activation-code dialog; any other
        // value, or null, submits at once.
        if ("100".equals(SdkConfig.config.gameActivationCodeStatus)) {
            checkAccountAndRegister();
        } else {
            submitRegister();
        }
    }

    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;

        ViewUtil.isShowPassword(ActivityTracker.getInstance().getActivity(), etPassword, passwordVisible, ivShowPassword);
    }

    private void readArguments() {
        Bundle args = getArguments();
        // With no arguments, accountName stays null and initViews shows an empty account field.
        if (args == null) {
            return;
        }

        accountName = args.getString("string");
    }

    private void initViews() {

        ReflectResource reflectResource = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity());
        reflectResource.inject(rootView, this);
        tvPanelTitle.setText("账号注册");
        etAccount.setText(TextUtils.isEmpty(accountName) ? "" : accountName);

        CheckUtil.inputFilterSpace(etAccount);
        CheckUtil.inputFilterSpace(etPassword);

        ViewUtil.setFocusable(etAccount, etPassword);
        // Focus goes to the password, and the account field is made unfocusable, so taps on it
        // only show the not-editable toast.
        etPassword.requestFocus();
        etAccount.setCursorVisible(false);
        etAccount.setFocusable(false);
        etAccount.setFocusableInTouchMode(false);
        // The locked name has no clear icon: cleared, it could not be typed again.
        ivDelAccount.setVisibility(View.GONE);
        etAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("不可编辑");
            }
        });
        // In activation mode, the button reads "next" because a code dialog comes before the
        // request.
        if ("100".equals(SdkConfig.config.gameActivationCodeStatus)) {
            //需要激活
            btnRegister.setText("下一步");
        }
        tvVersion.setText(XJGame.getSDKVersion());
        ivLogo.setImageDrawable(ResourceLoader.getInstance().getDrawable(ActivityTracker.getInstance().getActivity(),"lq_icon_logo"));
    }

    private void showPrivacyPolicy() {

        BaseDialogFragment dialogFragment = PrivacyPolicyDialog2.newInstance(0);
        dialogFragment.showDialog(ActivityTracker.getInstance().getActivity().getFragmentManager());
    }

    private void showUserAgreement() {
        BaseDialogFragment dialogFragment = UserAgreementDialog.newInstance(0);
        dialogFragment.showDialog(ActivityTracker.getInstance().getActivity().getFragmentManager());
    }
    //endregion

    //region interfaces
    @Override
    public void bindListeners() {
        super.bindListeners();

        ivBack.setOnClickListener(this);
        ivDelAccount.setOnClickListener(this);
        ivDelPassword.setOnClickListener(this);
        ivShowPassword.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // Each watcher gets its field's clear icon.
        accountWatcher = new CloseableTextWatcher(ivDelAccount);
        passwordWatcher = new CloseableTextWatcher(ivDelPassword);
        etAccount.addTextChangedListener(accountWatcher);
        etPassword.addTextChangedListener(passwordWatcher);
    }

    @Override
    public void unbindListeners() {
        super.unbindListeners();

        ivDelAccount.setOnClickListener(null);
        ivBack.setOnClickListener(null);
        ivDelPassword.setOnClickListener(null);
        ivShowPassword.setOnClickListener(null);
        tvUserAgreement.setOnClickListener(null);
        tvPrivacyPolicy.setOnClickListener(null);
        btnRegister.setOnClickListener(null);
        etAccount.removeTextChangedListener(accountWatcher);
        etPassword.removeTextChangedListener(passwordWatcher);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code matches the one used in onClick. On OK, the agreement box is ticked and
        // registration continues without checking the inputs again.
        if (requestCode == 1000002 &&
                resultCode == Activity.RESULT_OK) {
            cbSelectAgreement.setChecked(true);
            onRegisterClicked();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ivBack.getId()) { // 关闭按钮
            onCloseClicked();
        }else if(id == ivDelAccount.getId()){// 删除输入的账号
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "清除账号", "register_dialog_click_clear_account", "");
            ViewUtil.clearInput(etAccount);
            ViewUtil.clearInput(etPassword);
        }else if(id == ivDelPassword.getId()) {//清除密码
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "清除密码", "register_dialog_click_clear_pwd", "");
            ViewUtil.clearInput(etPassword);
        }else if (id == ivShowPassword.getId()) { // 显示密码按钮
            togglePasswordVisibility();
        }else if (id == btnRegister.getId()) {// 注册按钮
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "点击注册", "register_dialog_click_register", "");

            // The checks run in order: account, then password, then agreement. The first non-empty
            // message is shown as a toast and stops the click.
            String account = etAccount.getText().toString().trim();
            String message = CheckUtil.checkNomalAccountVaild(account);
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
                return;
            }
            String pwd = etPassword.getText().toString().trim();
            message = CheckUtil.checkPasswdVaild(pwd);
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
                return;
            }

            if (!cbSelectAgreement.isChecked()) {
                // An unchecked agreement box opens the agreement activity instead; it continues
                // only through onActivityResult.
                startActivityForResult(SecondPrivacyAgreementActivity.createIntent(ActivityTracker.getInstance().getActivity(),
                        "同意并注册"),
                        1000002);
                return;
            }

            onRegisterClicked();
        }else if (v.getId() == tvUserAgreement.getId()) {// 用户协议
            showUserAgreement();
        }else if (v.getId() == tvPrivacyPolicy.getId()) {// 隐私政策
            showPrivacyPolicy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters: initViews needs rootView to inject into and accountName from
        // readArguments to fill the account field. The show event is tracked only after the views
        // are ready.
        rootView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getLayoutView("dialog_register_normal");
        readArguments();
        initViews();
        onLayoutReady();
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW, "显示注册弹窗", "register_dialog_show", "");
        return rootView;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is handled like the close button and consumed, so the dialog does not handle it
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCloseClicked();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void onLayoutReady() {

    }

    /**
     * The account name is stored under the "string" key that readArguments reads back.
     */
    public static RegisterFragment2 newInstance(String accountName) {

        Bundle args = new Bundle();
        args.putString("string", accountName);
        RegisterFragment2 fragment = new RegisterFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void enableRegisterButton() {
        // The null check covers calls that come before onCreateView has filled the button.
        if (btnRegister != null) {
            btnRegister.setEnabled(true);
        }
    }
    //endregion
}
