/*
 * Runs a registration dialog for a phone or email account passed in through the fragment
 * arguments. The user requests a verification code, types it and a password twice, and ticks the
 * agreement checkbox. Submitting then chains three steps through requestManager: a register-limit
 * check, a verification-code check, and a handoff of a RegisterRequest to the session's LoginFlow
 * handler. One LoadingDialog is carried along that chain and dismissed on each failure or just
 * before the handoff. Listeners are attached in bindListeners and detached in unbindListeners, and
 * the register button stays disabled after handoff until enableRegisterButton is called.
 */
package com.calvira.sdk;

import android.content.DialogInterface;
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
import android.widget.TextView;

import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.entity.type.ValidCodeType;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.login.LoginFlow;
import com.calvira.sdk.function.login.LoginSession;
import com.calvira.sdk.http.request.ValidVerifyCodeRequest;
import com.calvira.sdk.http.request.VerifyCodeRequest;
import com.calvira.sdk.http.request.login.CheckRegisterLimitRequest;
import com.calvira.sdk.http.request.login.RegisterRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.CheckUtil;
import com.calvira.sdk.util.common.ClickGuard;
import com.calvira.sdk.util.common.CloseableTextWatcher;
import com.calvira.sdk.util.common.ViewUtil;
import com.calvira.sdk.widget.TimeTextView;

/**
 * Acts as its own click listener for every bound view, and as the ButtonStateCallback through
 * which the register button is re-enabled.
 */
public class RegisterFragment extends BaseDialogFragment implements View.OnClickListener, ButtonStateCallback {

    /**
     * Phone number or email from the "account" argument; its format decides which contact field
     * and type id each request carries, with phone tested first, so a string passing both checks
     * is treated as a phone.
     */
    private String account;

    /**
     * The view fields below are filled by name through ReflectResource.inject in initViews and
     * stay null until onCreateView has run.
     */
    @Inject("iv_back")
    private ImageView ivBack;

    @Inject("tv_phone")
    private TextView tvAccount;

    @Inject("et_code")
    private EditText etCode;

    @Inject("et_password")
    private EditText etPassword;

    @Inject("iv_show_password")
    private ImageView ivShowPassword;

    @Inject("iv_del_password")
    private ImageView ivDelPassword;

    @Inject("et_re_password")
    private EditText etRePassword;

    @Inject("iv_show_re_password")
    private ImageView ivShowRePassword;

    @Inject("iv_del_re_password")
    private ImageView ivDelRePassword;

    @Inject("tv_get_code")
    private TimeTextView tvGetCode;

    @Inject("tv_user_agreement")
    private TextView tvUserAgreement;

    @Inject("tv_privacy_policy")
    private TextView tvPrivacyPolicy;

    @Inject("btn_register")
    private Button btnRegister;

    @Inject("cb_select_agreement")
    private CheckBox cbSelectAgreement;

    /**
     * Passed unchanged into the verify-code, limit-check and register requests; null if the
     * argument was absent.
     */
    private String areaCode;

    /**
     * Set in initViews from SdkConfig and sent with every verify-code request.
     */
    private String smsCodeStatus;

    private void goBack() {
        dismissWithAnimation();
    }

    /**
     * Each flag flips on a tap of its eye icon and is passed to ViewUtil.isShowPassword, so both
     * fields start hidden.
     */
    private boolean showPassword = false;
    private boolean showRePassword = false;
    /**
     * Kept as fields so unbindListeners can remove the same watcher instances that bindListeners
     * added.
     */
    private CloseableTextWatcher passwordWatcher;
    private CloseableTextWatcher rePasswordWatcher;

    private void requestVerifyCode() {
        // Drops rapid repeat taps under its own guard key.
        if (ClickGuard.isFastClick("verify_code")) {
            return;
        }
        // Skip while the countdown of a previous request is still running
        if (tvGetCode == null || !tvGetCode.isCounting()) {
            VerifyCodeRequest request = new VerifyCodeRequest();
            if (CheckUtil.isPhoneNumberValid(account)) {
                request.setPhone(account);
                request.setTypeId(LoginType.PHONE.getLoginType());
            } else if (CheckUtil.checkEmailValid(account)) {
                request.setBindEmail(account);
                request.setTypeId(LoginType.EMAIL.getLoginType());
            }
            // Both values come from earlier setup: smsCodeStatus from initViews, areaCode from
            // readArguments.
            request.setSmsCodeStatus(smsCodeStatus);
            request.setAreaCode(areaCode);
            LoadingDialog loading = LoadingDialog.show(getActivity(), "获取验证码中...");
            requestManager.execute(
                    ApiCalls.sendVerifyCode(ValidCodeType.NORMAL, request),
                    new HttpClient.ResponseCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResponse((DataResponse) result);
                        }

                        public void handleResponse(DataResponse response) {
                            LoadingDialog.dismiss(loading);
                            // The countdown starts only after a successful send, so a failed
                            // request leaves the button free for an immediate retry.
                            if (tvGetCode != null) {
                                tvGetCode.startCountdown();
                            }
                            hideSystemUi();
                        }

                        @Override
                        public void onFailure(XJNetworkException exception) {
                            LoadingDialog.dismiss(loading);
                            showToast(exception.getMessage());
                        }
                    }
            );
        }
    }

    /**
     * With no bundle, account and areaCode stay null and the account label is left unset.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        account = arguments.getString("account");
        areaCode = arguments.getString("areaCode");
    }

    private void initViews() {
        // Injection must come first; every later line here touches injected views.
        ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).inject(rootView, this);
        if (!TextUtils.isEmpty(account)) {
            tvAccount.setText(account);
        }
        ViewUtil.setFocusable(etRePassword,etRePassword,etCode);
        etPassword.requestFocus();
        ViewUtil.configVerifyCodeBtn(ActivityTracker.getInstance().getActivity(),tvGetCode);
        // A null config falls to the else branch, so the second label and status are the default.
        if(SdkConfig.config != null && "100".equals(SdkConfig.config.smsCodeStatus)) {
            tvGetCode.setText("获取验证码");
            smsCodeStatus = "100";
        } else {
            tvGetCode.setText("语音验证");
            smsCodeStatus = "101";
        }
    }

    private void initExtra(){

    }

    private void showPrivacyPolicy() {
        PrivacyPolicyDialog2.newInstance(0).showDialog(activity.getFragmentManager());
    }

    private void showUserAgreement() {
        UserAgreementDialog.newInstance(0).showDialog(activity.getFragmentManager());
    }

    /**
     * Mirrors bindListeners; the checkbox has no listener because submitRegister reads its state
     * directly.
     */
    @Override
    public void unbindListeners() {
        super.unbindListeners();
        ivBack.setOnClickListener(null);
        ivShowPassword.setOnClickListener(null);
        ivDelPassword.setOnClickListener(null);
        ivShowRePassword.setOnClickListener(null);
        ivDelRePassword.setOnClickListener(null);
        tvGetCode.setOnClickListener(null);
        tvUserAgreement.setOnClickListener(null);
        tvPrivacyPolicy.setOnClickListener(null);
        btnRegister.setOnClickListener(null);
        etPassword.removeTextChangedListener(passwordWatcher);
        etRePassword.removeTextChangedListener(rePasswordWatcher);
    }

    /**
     * Validates locally, then starts the chain: the limit check, then checkVerifyCode on success,
     * then doRegister.
     */
    public void submitRegister() {
        if (ClickGuard.isFastClick("register_submit")) {
            return;
        }
        CheckRegisterLimitRequest request = new CheckRegisterLimitRequest();
        // The agreement checkbox is tested before any field, so an unticked box hides every other
        // input message.
        if(!cbSelectAgreement.isChecked()) {
            showToast("请勾选《用户协议和隐私协议》即可进入游戏");
            return;
        }
        String code = etCode.getText().toString().trim();
        String tips = "";
        // Phone accounts get the full code rule from CheckUtil.checkCodeVaild, while email
        // accounts only need a non-empty code.
        if (CheckUtil.isPhoneNumberValid(account)) {
            tips = CheckUtil.checkCodeVaild(code);
            request.setBindMobileNo(account);
            request.setTypeId(LoginType.PHONE.getLoginType());
        } else if (CheckUtil.checkEmailValid(account)) {
            tips = TextUtils.isEmpty(code) ? "请输入验证码" : "";
            request.setBindEmail(account);
            request.setTypeId(LoginType.EMAIL.getLoginType());
        }
        if (!TextUtils.isEmpty(tips)) {
            showToast(tips);
            return;
        }
        // Fields are trimmed, so surrounding spaces never count toward the match.
        String password = etPassword.getText().toString().trim();
        String repassword = etRePassword.getText().toString().trim();
        String tips1 = CheckUtil.checkPasswdVaild(password);
        String tipsRe = CheckUtil.checkPasswdVaild(repassword);
        // Validity is checked before equality, so a too-weak first password shows its own message
        // even when the two fields also differ.
        if (!TextUtils.isEmpty(tips1)) {
            showToast(tips1);
        } else if (!TextUtils.isEmpty(tipsRe)) {
            showToast(tipsRe);
        } else if (!password.equals(repassword)) {
            showToast("两次密码输入不一致");
        } else {
            // The same password fills both loginPwd and ywPwd.
            request.setLoginPwd(password);
            request.setLoginName(account);
            request.setYwPwd(password);
            request.setAreaCode(areaCode);
            // On success this dialog is not dismissed here; it is passed to checkVerifyCode, which
            // then owns dismissing it.
            LoadingDialog loading = LoadingDialog.show(getActivity(), "注册中...");

            requestManager.execute(
                    ApiCalls.checkRegisterLimit(request),
                    new HttpClient.ResponseCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResponse((DataResponse) result);
                        }

                        public void handleResponse(DataResponse response) {
                            checkVerifyCode(loading);
                        }

                        @Override
                        public void onFailure(XJNetworkException exception) {
                            // Any failure of the limit check ends the chain and releases the
                            // dialog.
                            LoadingDialog.dismiss(loading);
                            showToast(exception.getMessage());
                            hideSystemUi();
                        }
                    }
            );
        }
    }

    @Override
    public void onClick(View v) {
        // Matched against each injected view's id in turn; the first matching branch handles the
        // tap.
        int id = v.getId();
        if (id == ivBack.getId()) {
            goBack();
        } else if (v.getId() == ivShowPassword.getId()) {
            showPassword = !showPassword;
            ViewUtil.isShowPassword(ActivityTracker.getInstance().getActivity(),etPassword, showPassword, ivShowPassword);
        } else if (id == ivDelPassword.getId()) {
            ViewUtil.clearInput(etPassword);
        } else if (v.getId() == ivShowRePassword.getId()) {
            showRePassword = !showRePassword;
            ViewUtil.isShowPassword(ActivityTracker.getInstance().getActivity(),etRePassword, showRePassword, ivShowRePassword);
        } else if (id == ivDelRePassword.getId()) {
            ViewUtil.clearInput(etRePassword);
        } else if (v.getId() == tvGetCode.getId()) {
            requestVerifyCode();
        } else if (v.getId() == tvUserAgreement.getId()) {
            showUserAgreement();
        } else if (v.getId() == tvPrivacyPolicy.getId()) {
            showPrivacyPolicy();
        } else if (id == btnRegister.getId()) {
            // The match is checked here with ToastUtil before submitRegister repeats it, so a
            // mismatch never reaches the fast-click guard.
            if (etPassword.getText().toString().trim().equals(etRePassword.getText().toString().trim())) {
                submitRegister();
            } else {
                ToastUtil.showToast("两次密码输入不一致",ActivityTracker.getInstance().getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is loaded by resource name; readArguments has to run before initViews so the
        // account label can be filled.
        rootView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getLayoutView("dialog_register");
        readArguments();
        initViews();
        initExtra();
        return rootView;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The back key is consumed and routed to goBack, so the dialog closes with its animation
        // instead of the default dismiss.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by the base class; every listener set here is removed again in unbindListeners.
     */
    @Override
    public void bindListeners() {
        super.bindListeners();
        ivBack.setOnClickListener(this);
        ivShowPassword.setOnClickListener(this);
        ivDelPassword.setOnClickListener(this);
        ivShowRePassword.setOnClickListener(this);
        ivDelRePassword.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // Each watcher gets the delete icon of its own field.
        passwordWatcher = new CloseableTextWatcher(ivDelPassword);
        rePasswordWatcher = new CloseableTextWatcher(ivDelRePassword);
        etPassword.addTextChangedListener(passwordWatcher);
        etRePassword.addTextChangedListener(rePasswordWatcher);
    }


    /**
     * The bundle keys must match the ones read in readArguments.
     */
    public static RegisterFragment newInstance(String account, String areaCode) {
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        bundle.putString("areaCode", areaCode);
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void checkVerifyCode(LoadingDialog loadingDialog) {
        // A null dialog makes it open its own, so it can also be called without one.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.show(getActivity(), "注册中...");
        }
        // The code is read again from the field when this runs, after the limit check has
        // returned.
        String code = etCode.getText().toString().trim();
        final ValidVerifyCodeRequest request = new ValidVerifyCodeRequest();
        if (CheckUtil.isPhoneNumberValid(account)) {
            request.setPhone(account);
        } else if (CheckUtil.checkEmailValid(account)) {
            request.setBindEmail(account);

        }
        request.setKeyCode("");
        request.setCode(code);
        // A final copy is needed so the anonymous callback can capture the dialog.
        final LoadingDialog loading = loadingDialog;
        requestManager.execute(
                ApiCalls.verifyValidCode(ValidCodeType.NORMAL, request),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((DataResponse) result);
                    }

                    public void handleResponse(DataResponse response) {
                        // Only a passed code check moves on to building the register request.
                        doRegister(loading);
                    }

                    @Override
                    public void onFailure(XJNetworkException exception) {
                        // Any failure releases the dialog and ends the chain before registration.
                        LoadingDialog.dismiss(loading);
                        showToast(exception.getMessage());
                        hideSystemUi();
                    }
                }
        );
    }

    /**
     * Runs after both server checks have passed and reads every field again, so edits made during
     * the network calls are checked; each failure branch dismisses the dialog itself.
     */
    private void doRegister(LoadingDialog loadingDialog) {
        String code = etCode.getText().toString().trim();
        String tips = CheckUtil.checkCodeVaild(code);
        if (!TextUtils.isEmpty(tips)) {
            LoadingDialog.dismiss(loadingDialog);
            showToast(tips);
        } else {
            String password = etPassword.getText().toString().trim();
            String repassword = etRePassword.getText().toString().trim();
            String tips1 = CheckUtil.checkPasswdVaild(password);
            String tipsRe = CheckUtil.checkPasswdVaild(repassword);
            if (!TextUtils.isEmpty(tips1)) {
                LoadingDialog.dismiss(loadingDialog);
                showToast(tips1);
            } else if (!TextUtils.isEmpty(tipsRe)) {
                LoadingDialog.dismiss(loadingDialog);
                showToast(tipsRe);
            } else if (!password.equals(repassword)) {
                LoadingDialog.dismiss(loadingDialog);
                showToast("两次密码输入不一致");
            } else {

                // Phone accounts fill both bound and input mobile fields, email accounts both
                // bound and input email fields.
                RegisterRequest request = new RegisterRequest();
                if (CheckUtil.isPhoneNumberValid(account)) {
                    request.setTypeId(LoginType.PHONE.getLoginType());
                    request.setBindMobileNo(account);
                    request.setInputMobileNo(account);
                } else if (CheckUtil.checkEmailValid(account)) {
                    request.setTypeId(LoginType.EMAIL.getLoginType());
                    request.setBindEmail(account);
                    request.setInputBindEmail(account);
                }
                request.setLoginPwd(password);
                request.setLoginName(account);
                request.setYwPwd(password);
                request.setAreaCode(areaCode);
                // Disabled before the handoff to block a second submission; enableRegisterButton
                // turns it back on.
                btnRegister.setEnabled(false);
                LoadingDialog.dismissSafely(getActivity(), loadingDialog);
                // This fragment sends no register call itself; the request goes to whichever
                // LoginFlow the session holds.
                LoginFlow handler = LoginSession.getHandler();
                if (handler != null) {
                    handler.submitRegister(request);
                }
            }
        }
    }

    @Override
    public void enableRegisterButton() {
        if (btnRegister != null) {
            btnRegister.setEnabled(true);
        }
    }
}
