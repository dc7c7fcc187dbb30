/*
 * Screen that changes the login password after an SMS code check. initViews() fills a read-only
 * account field with the cached user's bound mobile number and wires the click handlers. The
 * get-code button calls sendVerifyCode(); the next button calls verifyCode(), which asks the
 * server to check the code and then calls submitNewPassword(). submitNewPassword() sends the new
 * password and closes the screen three seconds after it succeeds. The phone field is shared along
 * this chain: it is read from the account field when sending or verifying, and later placed into
 * the update request.
 */
package com.calvira.sdk.function.login.page;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.ApiCalls;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.activity.CustomServiceActivity;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.ValidCodeType;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.ValidVerifyCodeRequest;
import com.calvira.sdk.http.request.VerifyCodeRequest;
import com.calvira.sdk.http.request.update.UpdatePwdRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.util.XJGame;
import com.calvira.sdk.util.common.CheckUtil;
import com.calvira.sdk.util.common.CloseableTextWatcher;
import com.calvira.sdk.util.common.StringUtils;
import com.calvira.sdk.util.common.ViewUtil;
import com.calvira.sdk.widget.TimeTextView;

/**
 * 修改密码
 */
public class XJUpdatePasswordActivity extends BaseXJActivity implements View.OnClickListener {

    @Inject("iv_back")
    protected ImageView ivBack;

    @Inject("et_account")
    protected EditText etAccount;

    @Inject("iv_del_account")
    protected ImageView ivDelAccount;

    @Inject("et_code")
    protected EditText etCode;

    @Inject("tv_get_code")
    protected TimeTextView tvGetCode;
    @Inject("et_password")
    private EditText etPassword;

    @Inject("iv_del_password")
    private ImageView ivDelPassword;

    @Inject("iv_show_password")
    private ImageView ivShowPassword;

    @Inject("btn_next")
    protected Button btnNext;

    @Inject("iv_customer")
    private ImageView tvContactCustomer;
    @Inject("tv_version")
    protected TextView tvVersion;

    /**
     * Set to "100" when SdkConfig reports that status and to "101" otherwise; it is sent with
     * every code request.
     */
    protected String smsCodeStatus;// 短信验证码开关

    // 短信验证码业务类型编码
    protected int typeId = 1;
    /**
     * Fixed country code sent with each verification-code request.
     */
    private String areaCode = "86";

    /**
     * Refreshed from the account field in sendVerifyCode() and verifyCode(), and used by
     * submitNewPassword() as the phone or bound email.
     */
    protected String phone;

    /**
     * "1" puts phone into setPhone and "2" into setBindEmail; no shown code changes it from "1".
     */
    private String bindType = "1";
    /**
     * Last code the server accepted. If password validation then fails, tapping next again with
     * the same code skips the server check. For example, code 123456 is accepted, the password is
     * rejected, the user fixes it, and the next tap goes straight to submitNewPassword().
     */
    private String verifiedCode;
    private boolean passwordVisible;

    /**
     * 验证验证码
     */
    private void verifyCode() {
        phone = etAccount.getText().toString().trim();
        String code = etCode.getText().toString().trim();

        // A non-empty message means the code is invalid; it is shown and nothing is sent.
        String message = CheckUtil.checkCodeVaild(code);
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(message, this);
            return;
        }


        ValidVerifyCodeRequest request = new ValidVerifyCodeRequest();
        request.setPhone(phone);
        request.setCodeType("1");
        request.setKeyCode("");
        request.setCode(code);

        // Only an exact match with the remembered code bypasses the request; a different or empty
        // code is always checked again by the server.
        if(!TextUtils.isEmpty(verifiedCode) && verifiedCode.equals(code)){
            // 验证码校验一次就不再重复校验了
            submitNewPassword();
        }else{
            lifecycleHelper.execute(ApiCalls.verifyValidCode(ValidCodeType.NEW, request), new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Object object) {
                    handleResponse((DataResponse) object);
                }

                public void handleResponse(DataResponse response) {
                    // Remembered before submitting, so a later password error does not force
                    // another code check.
                    verifiedCode = code;
                    submitNewPassword();
                }

                @Override
                public void onFailure(XJNetworkException e) {
                    ToastUtil.showToast(e.getMessage(), XJUpdatePasswordActivity.this);
                }
            });
        }


    }

    private void submitNewPassword(){
        String password = etPassword.getText().toString().trim();
        // Validated only after the code has passed, so a bad password is reported after a
        // successful code check.
        String passwordMessage = CheckUtil.checkPasswdVaild(password);
        if (!TextUtils.isEmpty(passwordMessage)) {
            ToastUtil.showToast(passwordMessage, this);
            return;
        }
        UserInfo userInfo = UserSession.getCachedUser();
        UpdatePwdRequest updatePwdRequest = new UpdatePwdRequest();
        // The user number is added only when a cached user exists; the request is still sent
        // without it.
        if (userInfo != null) {
            updatePwdRequest.setUserNo(userInfo.getUserNo());
        }
        // Any bindType other than "1" or "2" sends neither phone nor email.
        if("1".equals(bindType)){
            updatePwdRequest.setPhone(phone);
        }else if("2".equals(bindType)){
            updatePwdRequest.setBindEmail(phone);
        }
        updatePwdRequest.setLoginPwd(password);
        updatePwdRequest.setNewLoginPwd(password);
        lifecycleHelper.execute(ApiCalls.updatePassword(updatePwdRequest), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                handleResponse((DataResponse) object);
            }

            public void handleResponse(DataResponse response) {
                if(UserSession.getCachedUser() != null){
                    // The flag is set on the cached user object, so later readers of
                    // UserSession.getCachedUser() see it.
                    UserSession.getCachedUser().hasChangePwd=true;
                }
                ToastUtil.showToast("修改密码成功！", XJUpdatePasswordActivity.this);
                // Keeps the success toast on screen for 3000 ms before finishing the activity.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        XJUpdatePasswordActivity.this.finish();
                    }
                }, 3000);
            }

            @Override
            public void onFailure(XJNetworkException e) {
                ToastUtil.showToast(e.getMessage(), XJUpdatePasswordActivity.this);
            }
        });
    }


    private void bindClickListeners() {
        // Each view goes through checkViewAndSetEvent with this activity as the listener;
        // unbindClickListeners() repeats the same calls with null.
        ViewUtil.checkViewAndSetEvent(ivDelPassword,this);
        ViewUtil.checkViewAndSetEvent(ivShowPassword,this);
        ViewUtil.checkViewAndSetEvent(ivBack, this);
        ViewUtil.checkViewAndSetEvent(tvGetCode, this);
        ViewUtil.checkViewAndSetEvent(btnNext, this);
        ViewUtil.checkViewAndSetEvent(tvContactCustomer, this);
    }

    private void unbindClickListeners() {
        ViewUtil.checkViewAndSetEvent(ivDelPassword,null);
        ViewUtil.checkViewAndSetEvent(ivShowPassword,null);
        ViewUtil.checkViewAndSetEvent(ivBack, null);
        ViewUtil.checkViewAndSetEvent(tvGetCode, null);
        ViewUtil.checkViewAndSetEvent(btnNext, null);
        ViewUtil.checkViewAndSetEvent(tvContactCustomer, null);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        ViewUtil.setFocusable(etAccount, etCode);
        etAccount.requestFocus();
        CheckUtil.inputFilterSpace(etAccount, etCode);
        // The account field cannot be focused, so its text comes only from the cached user's
        // number set below.
        etAccount.setFocusable(false);
        etAccount.setFocusableInTouchMode(false);
        ivDelAccount.setVisibility(View.GONE);

        Config config = SdkConfig.config;
        // Both branches show the same button text; only the status value sent with code requests
        // differs.
        if (config != null && "100".equals(config.smsCodeStatus)) {
            tvGetCode.setText("获取");
            smsCodeStatus = "100";
        } else {
            tvGetCode.setText("获取");
            smsCodeStatus = "101";
        }

        CheckUtil.inputFilterSpace(etPassword);

        // Focus goes to the password field after the account field, so the password field ends up
        // focused.
        ViewUtil.setFocusable(etPassword);
        etPassword.requestFocus();
        // The watcher is given ivDelPassword, the same view whose click clears the password.
        etPassword.addTextChangedListener(new CloseableTextWatcher(ivDelPassword));
        tvVersion.setText(XJGame.getSDKVersion());
        // Local variable that shadows the phone field; the field stays unset until a send or
        // verify reads the account text.
        String phone = "";
        if (UserSession.getCachedUser() != null && !TextUtils.isEmpty(UserSession.getCachedUser().getNewBindMobileNo())) {
            phone = UserSession.getCachedUser().getNewBindMobileNo();
        }
        if(!StringUtils.isNull(phone)){
            etAccount.setText(phone);
        }
        bindClickListeners();
        // Reports the show event; onDestroy() reports the matching close event.
        EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_SHOW, "显示修改密码页", "ball_pwd_show", "");

    }

    @Override
    protected String getLayoutName() {
        return "activity_xj_update_password";
    }

    protected void sendVerifyCode() {
        // The account text is sent without a local format check; the countdown starts only after
        // the server accepts the request.
        phone = etAccount.getText().toString().trim();

        // 获取验证码
        VerifyCodeRequest verifyCodeRequest = new VerifyCodeRequest();

        verifyCodeRequest.setPhone(phone);
        verifyCodeRequest.setSmsCodeStatus(smsCodeStatus);
        verifyCodeRequest.setTypeId(typeId);
        verifyCodeRequest.setAreaCode(areaCode);

        lifecycleHelper.execute(ApiCalls.sendVerifyCode(ValidCodeType.NORMAL, verifyCodeRequest), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                handleResponse((DataResponse) object);
            }

            public void handleResponse(DataResponse response) {
                tvGetCode.startCountdown();
            }

            @Override
            public void onFailure(XJNetworkException e) {
                ToastUtil.showToast(e.getMessage(), XJUpdatePasswordActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Checked in order against each injected view's id, and only the first matching branch
        // runs.
        if (id == ivBack.getId()) {
            finish();
        }  else if (id == ivDelPassword.getId()) {
            ViewUtil.clearInput(etPassword);
        } else if (id == ivShowPassword.getId()) {
            passwordVisible = !passwordVisible;
            ViewUtil.isShowPassword(this, etPassword, passwordVisible, ivShowPassword);
        } else if (id == tvGetCode.getId()) {
            //获取验证码
            sendVerifyCode();
        } else if (id == btnNext.getId()) {
            // 验证验证码
            verifyCode();
        } else if (id == tvContactCustomer.getId()) {
            Intent intent = new Intent(this, CustomServiceActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are detached after the base class teardown, so the views no longer point back
        // at this activity.
        unbindClickListeners();
        EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭修改密码页", "ball_pwd_close", "");

    }

    /**
     * Returns the intent without starting it; the caller must start the activity.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, XJUpdatePasswordActivity.class);
    }
}
