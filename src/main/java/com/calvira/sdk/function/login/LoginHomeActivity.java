/*
 * Runs the SDK's login home page: a phone-plus-verification-code form, an optional registration
 * row and rows of other sign-in types. onCreate sets the window alpha to 0, and onResume calls
 * startAutoLogin once, which tries a saved or automatic sign-in and otherwise falls through to
 * tryOneKeyLogin. The page becomes visible only when showManualLogin restores alpha 1. Entries
 * that need consent open SecondPrivacyAgreementActivity for a result when the agreement box is
 * unchecked, and handleActivityResult ticks the box and repeats the pending action. Fields such as
 * areaCode, smsCodeType and lastOtherLoginType carry state between listeners, and the back key is
 * swallowed on every path.
 */
package com.calvira.sdk.function.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;

import com.belronia.sdk.analysis.XJAnalysisManager;
import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.ApiCalls;
import com.calvira.sdk.AreaCodeAdapter;
import com.calvira.sdk.AreaListRequest;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.LoadingDialog;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.LoginView;
import com.calvira.sdk.OtherLoginType;
import com.calvira.sdk.PrivacyPolicyDialog2;
import com.calvira.sdk.ResourceLoader;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.UserAccountAdapter;
import com.calvira.sdk.UserAgreementDialog;
import com.calvira.sdk.activity.CustomServiceActivity;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.dialog.beforelogin.SecondPrivacyAgreementActivity;
import com.calvira.sdk.entity.DictArea;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.entity.type.ValidCodeType;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.feedback.UserHelpPowerActivity;
import com.calvira.sdk.function.login.page.AccountPopup;
import com.calvira.sdk.function.login.page.BaseLoginActivity;
import com.calvira.sdk.function.login.view.OtherLoginView;
import com.calvira.sdk.http.request.VerifyCodeRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.XJGame;
import com.calvira.sdk.util.common.CheckUtil;
import com.calvira.sdk.util.common.ClickGuard;
import com.calvira.sdk.util.common.CloseableTextWatcher;
import com.calvira.sdk.util.common.DataTransformUtil;
import com.calvira.sdk.util.common.DateUtil;
import com.calvira.sdk.util.common.ScreenUtil;
import com.calvira.sdk.widget.TimeTextView;
import com.calvira.sdk.widget.XJActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述：登录首页 号码验证登录
 */
public class LoginHomeActivity extends BaseLoginActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoginView {

    /**
     * Intent extra written by createIntent and read by initData with default 0; a value of 1 makes
     * startAutoLogin go straight to the manual page.
     */
    private static final String KEY_FROM_TYPE = "fromType";
    /**
     * Minimum gap in milliseconds between two accepted taps in onClick; lastClickTime is shared,
     * so a tap on either agreement link blocks the other link for 2000 ms as well.
     */
    private static final long CLICK_THRESHOLD = 2000;
    /**
     * The tap counter rises only when the previous tap was under 1000 ms ago and is reset to 0
     * otherwise, so the first tap of a burst scores 0. Reaching DEBUG_LOG_TAP_COUNT (5) therefore
     * takes six quick taps: the counts go 0,1,2,3,4,5.
     */
    private static final long DEBUG_LOG_TAP_THRESHOLD = 1000;
    private static final int DEBUG_LOG_TAP_COUNT = 5;
    /**
     * Request codes for SecondPrivacyAgreementActivity. handleActivityResult uses them to decide
     * whether to repeat handleOtherLogin or the phone login once consent comes back.
     */
    private static final int REQUEST_CODE_OTHER = 1000002;
    private static final int REQUEST_CODE_VALID_CODE = 1000003;
    private static final String AGREE_TO_LOGIN_TEXT = "同意并登录";

    /**
     * Either "100" or "101", set by updateSmsCodeMode and sent with every verification-code
     * request.
     */
    private String smsCodeType;
    /**
     * Digits only, without the "+" that areaCodeView shows. The area popup, account selection and
     * loginWithPhone update it, and it falls back to "86" when a stored account has none.
     */
    private String areaCode = "86";
    private int fromType;
    private long lastClickTime;
    /**
     * Keeps startAutoLogin to once per activity instance, even though onResume runs again after
     * every return to the page.
     */
    private boolean autoLoginStarted;

    private ListView areaListView;
    private ImageView clearAccountView;
    private View inflatedView;
    private View accountLayout;
    private View areaPopupView;
    private EditText accountEdit;
    private EditText codeEdit;
    private TextView areaCodeView;
    private TimeTextView getCodeView;
    private AreaCodeAdapter areaAdapter;
    /**
     * Same list object that AreaCodeAdapter was built with; initAccountList fills it in place so
     * the adapter sees the new entries after notifyDataSetChanged.
     */
    private List areaList;
    /**
     * Built lazily on the first showAreaPopup and reused for later taps.
     */
    private PopupWindow areaPopup;
    /**
     * Held as Object and cast to OnBackInvokedCallback only inside the API 33 checks in
     * registerBackCallbacks and onDestroy.
     */
    private Object backCallback;

    private final String logTag = getClass().getSimpleName();

    private long lastDebugTapTime;
    private int debugTapCount;

    /**
     * Wires deletion handling into the stored-account popup and starts the area-code download. It
     * must run after initAreaPopup, because the success callback writes to areaList and
     * areaListView, which that method creates.
     */
    private void initAccountList() {
        getLoginPageHelper().setAdapterListener(new UserAccountAdapter.OnItemDeleteListener() {
            @Override
            public void delete(UserInfo item) {
                String currentInput = String.valueOf(accountEdit.getText());
                // Deleting a stored account clears the input only if it holds that account's
                // number. Once the list is empty, the popup is dismissed.
                if (item == null || !currentInput.equals(item.getInputMobileNo())) {
                    return;
                }
                accountEdit.setText("");
                if (getLoginPageHelper().getAdapter().getCount() == 0) {
                    dismissAccountPopup();
                }
            }
        });
        AreaListRequest areaListRequest = new AreaListRequest();
        // A null or empty response keeps the current list, and a failure is ignored, so the area
        // popup can stay empty without any message.
        lifecycleHelper.execute(ApiCalls.fetchAreaCodes(areaListRequest), new HttpClient.ResponseCallback<DataResponse>() {
            @Override
            public void onSuccess(DataResponse response) {
                List dictAreaList = (List) response.data;
                if (dictAreaList != null && dictAreaList.size() > 0) {
                    areaList.clear();
                    areaList.addAll(dictAreaList);
                    // The adapter refresh is posted to the list view's message queue instead of
                    // being run directly inside the network callback.
                    areaListView.post(new Runnable() {
                        @Override
                        public void run() {
                            areaAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onFailure(XJNetworkException exception) {
            }
        });
    }

    /**
     * Chooses the verification-code mode from SdkConfig.config. When the config exists and
     * smsCodeStatus equals "100", the button reads "获取" and requests carry "100". In every other
     * case, including a null config, the voice label and "101" are used.
     */
    private void updateSmsCodeMode() {
        if (SdkConfig.config != null && "100".equals(SdkConfig.config.smsCodeStatus)) {
            getCodeView.setText("获取");
            smsCodeType = "100";
        } else {
            getCodeView.setText("语音验证");
            smsCodeType = "101";
        }
    }

    /**
     * Consumes back gestures: an always-enabled AndroidX callback with an empty body, plus, from
     * API 33 on, an empty platform OnBackInvokedCallback at default priority. onDestroy
     * unregisters the platform callback and clears the field.
     */
    private void registerBackCallbacks() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                }
            };
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    (OnBackInvokedCallback) backCallback);
        }
    }

    /**
     * Detaches the activity as click listener from both agreement links; each view is null-checked
     * first.
     */
    private void clearAgreementListeners() {
        if (tvUserAgreement != null) {
            tvUserAgreement.setOnClickListener(null);
        }
        if (tvPrivacyPolicy != null) {
            tvPrivacyPolicy.setOnClickListener(null);
        }
    }

    @Inject("ll_xj_root")
    private LinearLayout llRoot;
    @Inject("cb_select_agreement")
    private CheckBox cbSelectAgreement;

    @Inject("ll_xj_other_title")
    private LinearLayout llOtherTitle;
    @Inject("ll_xj_phone_register_login")
    private LinearLayout llPhoneRegisterLogin;
    @Inject("iv_back")
    private ImageView ivBack;
    @Inject("iv_logo")
    private ImageView ivLogo;
    @Inject("iv_customer")
    private ImageView ivCustomer;
    @Inject("vs_login")
    private ViewStub vsLogin;
    @Inject("other_login_view")
    private OtherLoginView otherLoginView;
    @Inject("other_login_view_game_activation_code")
    private OtherLoginView otherLoginViewGameActivationCode;
    @Inject("tv_user_agreement")
    private TextView tvUserAgreement;
    @Inject("tv_version")
    private TextView tvVersion;
    @Inject("tv_privacy_policy")
    private TextView tvPrivacyPolicy;
    @Inject("ll_agreement")
    private LinearLayout llAgreement;

    /**
     * Reports false when the checkbox view is missing, so handleOtherLogin then sends
     * consent-gated types to the agreement screen.
     */
    protected boolean isAgreementChecked() {
        return cbSelectAgreement != null && cbSelectAgreement.isChecked();
    }

    /**
     * Requests a login verification code for the typed number. The shared ClickGuard key
     * "verify_code" and the running countdown both drop repeated taps. The number is checked with
     * CheckUtil.isPhoneNumberValid whatever area code is selected, and the request carries the
     * current smsCodeType and areaCode. The countdown starts only on success; a failure shows the
     * server's message.
     */
    private void sendVerifyCode(String phone) {
        if (ClickGuard.isFastClick("verify_code")) {
            return;
        }
        // Ignore while the countdown of a previous request is still running
        if (getCodeView != null && getCodeView.isCounting()) {
            return;
        }
        VerifyCodeRequest request = new VerifyCodeRequest();
        if (CheckUtil.isPhoneNumberValid(phone)) {
            request.setPhone(phone);
            request.setTypeId(LoginType.VALID_CODE.getLoginType());
            request.setSmsCodeStatus(smsCodeType);
            request.setAreaCode(areaCode);

            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_REQ, "获取登录验证码", "login_send_code_req", "");

            // Captured as final so that both callbacks can close the same dialog.
            final LoadingDialog loadingDialog = LoadingDialog.show(this, "获取验证码中...");

            lifecycleHelper.execute(ApiCalls.sendVerifyCode(ValidCodeType.LOGIN_REG, request), new HttpClient.ResponseCallback<DataResponse>() {
                @Override
                public void onSuccess(DataResponse response) {
                    LoadingDialog.dismiss(loadingDialog);
                    if (getCodeView != null) {
                        getCodeView.startCountdown();
                    }
                    EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_RESP, "获取登录验证码成功", "login_send_code_suc", "");
                }

                @Override
                public void onFailure(XJNetworkException exception) {
                    LoadingDialog.dismiss(loadingDialog);
                    ToastUtil.showToast(exception.getMessage(), LoginHomeActivity.this);
                    EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_RESP, "获取登录验证码失败", "login_send_code_fail", exception.getMessage());
                }
            });
        } else {
            ToastUtil.showToast("输入正确的手机号", this);
        }
    }

    /**
     * Decides between the one-key (ALI) page and the manual page. With isShow false, the manual
     * page is shown. With isShow true and a last type other than ALI, signInChecked(ALI) is tried:
     * a false result shows the manual page, and true leaves the one-key page up. With isShow true
     * and a last type of ALI, the ALI sign-in is not retried and the manual page is shown.
     */
    protected void tryOneKeyLogin(boolean isShow) {
        LoginSession session = LoginSession.getInstance();
        LoginType lastLoginType = session != null ? session.getLoginTypeOrDefault() : LoginType.AUTO;

        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "尝试拉起一键登录", "login_ali_try",
                "isShowALi = " + isShow + " , lastLoginType = " + lastLoginType.name());

        boolean triedAli = false;
        if (isShow && lastLoginType != LoginType.ALI) {
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_REQ, "拉起一键登录", "login_ali_try", "scene = showHomeActivity");
            // isShow is overwritten with the result of the ALI attempt, so the checks below test
            // whether that page actually opened.
            isShow = LoginManager.getInstance().signInChecked(LoginType.ALI, this, null);
            triedAli = true;

            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_RESP, "一键登录拉起结果", "login_ali_result", "isShowALi = " + isShow + " , triedAli = " + triedAli);
        }
        if (!isShow) {
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_RESP, "一键登录不可用回退主页面", "login_ali_fallback", "isShowALi = false");
            showManualLogin();
        } else if (lastLoginType == LoginType.ALI && !triedAli) {
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_RESP, "一键登录切换账号回主页面", "login_ali_switch_account", "lastLoginType = ALI");
            showManualLogin();
        } else {
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "一键登录已拉起", "login_ali_show", "lastLoginType = " + lastLoginType.name() + " , triedAli = " + triedAli);
        }
    }

    /**
     * Public entry point used by restartLogin and dismissRegister; it only delegates to
     * tryOneKeyLogin.
     */
    public void tryOneKeyLoginIfShown(boolean isShow) {
        tryOneKeyLogin(isShow);
    }

    /**
     * The popup is three times the width of the area-code label and 160 dp tall, converted to
     * pixels. It is focusable and closes on an outside touch, and each opening refreshes the
     * adapter.
     */
    private void showAreaPopup() {
        if (areaPopup == null) {
            areaPopup = new PopupWindow(areaPopupView, areaCodeView.getWidth() * 3,
                    ScreenUtil.dip2px(this, 160.0f), true);
            areaPopup.setOutsideTouchable(true);
            areaPopup.setBackgroundDrawable(ReflectResource.getInstance(this).getDrawable("yl_bg_transparent"));
            areaPopup.setFocusable(true);
        }
        areaPopup.showAsDropDown(areaCodeView, 0, 0);
        areaAdapter.notifyDataSetChanged();
    }

    /**
     * Resets ALI sign-in state through restartType and sets the window alpha to 1, which makes the
     * page visible for the first time since onCreate set it to 0.
     */
    private void showManualLogin() {
        LoginManager.getInstance().restartType(LoginType.ALI);
        setWindowAlpha(1.0f);
        LoginSession lastSession = LoginSession.getInstance();
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW, "展示手动登录主页面", "login_main_show_manual",
                "lastLoginType = " + (lastSession != null ? lastSession.getLoginTypeOrDefault().name() : "UNKNOWN"));
    }

    /**
     * Auto sign-in on the first resume. It returns without doing anything when there is no
     * session, and goes straight to the manual page when fromType is 1. If the last attempt was
     * not cancelled, a successful BtBox sign-in (when that type is enabled) ends the method, and
     * otherwise an AUTO sign-in is tried. When AUTO is not started, or the cancel flag was set,
     * tryOneKeyLogin(true) takes over.
     */
    private void startAutoLogin() {
        LoginSession lastSession = LoginSession.getInstance();
        if (lastSession == null) {
            return;
        }
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "开始自动登录", "login_auto_start",
                "fromType = " + fromType + " , lastLoginType = " + lastSession.getLoginTypeOrDefault() + " , lastIsCancelLogin = " + lastSession.isLastCancelLogin());
        if (fromType == 1) {
            showManualLogin();
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_RESP, "自动拉起", "login_auto_skip", "reason = from_background_resume , fromType = " + fromType);
            return;
        }
        boolean loginStarted = false;
        if (!lastSession.isLastCancelLogin()) {
            // A BtBox box's account signs in first; without one the saved account is tried.
            if (LoginManager.getInstance().isTypeEnabled(LoginType.BtBox)
                    && LoginManager.getInstance().signIn(LoginType.BtBox, this, null, false)) {
                return;
            }
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_REQ, "发起自动登录", "login_auto_req", "loginType = AUTO");
            loginStarted = LoginManager.getInstance().signIn(LoginType.AUTO, this, null, false);
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_RESP, "自动登录发起结果", "login_auto_resp", "loginStatus = " + loginStarted);
        } else {
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_RESP, "跳过自动登录", "login_auto_skip_cancel", "reason = last_cancel_login");
        }
        if (!loginStarted) {
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "自动登录失败回退主页面", "login_auto_fallback", "loginStatus = false");
            tryOneKeyLogin(true);
            return;
        }
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "自动登录已进入后续流程", "login_auto_continue", "loginStatus = true");
    }


    /**
     * Builds a throwaway login name from three random characters in upper case and the last seven
     * characters of a "yyyyMMddHHmmss" stamp. Those seven characters are the second digit of the
     * day followed by HHmmss: day 15 at 14:25:30 gives "5142530", so random characters a, b, c
     * give "ABC5142530". The name is dispatched as LoginType.NORMAL.
     */
    private void loginAnonymously() {
        String date = DateUtil.getFormatDateTime(new Date(), "yyyyMMddHHmmss");
        String userName = "";

        userName = userName + DataTransformUtil.getRandomCharacter() +
                DataTransformUtil.getRandomCharacter() +
                DataTransformUtil.getRandomCharacter();
        userName = userName.toUpperCase();

        userName += date.substring(7);
        UserInfo userInfo = new UserInfo();
        userInfo.setLoginName(userName);
        LoginManager.getInstance().dispatchUserInfo(LoginType.NORMAL, this, userInfo);
    }

    /**
     * Both callers pass the areaCodeView text, for example "+86". One leading "+" is removed, and
     * the result is stored back into the field before the session's login handler receives it.
     * Without a session nothing is sent.
     */
    private void loginWithPhone(String areaCode, String phone, String code) {
        if (areaCode.startsWith("+")) {
            areaCode = areaCode.substring(1);
        }
        LoginHomeActivity.this.areaCode = areaCode;
        LoginSession nowLoginSession = LoginSession.getInstance();
        if (nowLoginSession != null) {
            nowLoginSession.getLoginHandler().loginWithValidCode(areaCode, phone, code);
        }
    }

    /**
     * Phone or e-mail registration (PhoneLoginType, EmailLoginType): the row shows while the
     * platform allows either, and a tap opens the register dialog for the number (with its area
     * code) or the address typed above.
     */
    private void initRegisterEntry() {
        // When neither PHONE nor EMAIL is enabled, the row stays hidden and no listener is set.
        final LoginManager manager = LoginManager.getInstance();
        if (!manager.isTypeEnabled(LoginType.PHONE) && !manager.isTypeEnabled(LoginType.EMAIL)) {
            llPhoneRegisterLogin.setVisibility(View.GONE);
            return;
        }
        llPhoneRegisterLogin.setVisibility(View.VISIBLE);
        llPhoneRegisterLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdit.getText().toString().trim();
                // Text that passes the e-mail check is treated as EMAIL and anything else as
                // PHONE. A disabled type or an invalid phone number ends with a toast instead of a
                // dispatch.
                LoginType type = CheckUtil.checkEmailValid(account) ? LoginType.EMAIL : LoginType.PHONE;
                if (!manager.isTypeEnabled(type) || (type == LoginType.PHONE && !CheckUtil.isPhoneNumberValid(account))) {
                    ToastUtil.showToast(type == LoginType.PHONE ? "输入正确的手机号" : "暂不支持邮箱注册", LoginHomeActivity.this);
                    return;
                }
                UserInfo userInfo = new UserInfo();
                userInfo.setLoginName(account);
                userInfo.setAreaCode(areaCode);
                manager.dispatchUserInfo(type, LoginHomeActivity.this, userInfo);
            }
        });
    }

    /**
     * The boolean returned by signInChecked is ignored here.
     */
    private void loginWithType(LoginType loginType) {
        LoginManager.getInstance().signInChecked(loginType, this, null);
    }

    /**
     * Shows the toast when one is given. It puts a stored number back into the account field only
     * if that number passes the phone check, and always clears the code field so that a fresh code
     * has to be entered.
     */
    private void showLoginFailure(UserInfo userInfo, String toast) {
        if (!TextUtils.isEmpty(toast)) {
            ToastUtil.showToast(toast, this);
        }

        if (userInfo != null && CheckUtil.isPhoneNumberValid(userInfo.getInputMobileNo())) {
            if (accountEdit != null) {
                accountEdit.setText(userInfo.getInputMobileNo());
            }
        }
        if (codeEdit != null) {
            codeEdit.setText("");
        }
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "登录结果回调cp失败,异地登录", "login_fail", "reason=remote_login");
    }

    /**
     * Changes the whole window's opacity: 0 hides the page and 1 shows it fully.
     */
    private void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    private void setAgreementListeners() {
        tvUserAgreement.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
    }

    /**
     * Sets the session's cancel flag, which makes the next startAutoLogin skip the automatic
     * attempt. The static setter is called only while a session instance exists.
     */
    public void cancelPendingLogin() {
        if (LoginSession.getInstance() != null) {
            LoginSession.setLastCancelLogin(true);
        }
    }

    /**
     * Left empty so that the platform's default back action, finishing the activity, never runs.
     */
    @Override
    public void onBackPressed() {
    }

    // The back key is swallowed so the login page cannot be dismissed
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of the back key are consumed here, before onKeyDown.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to LoginManager, whatever its request code.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The time is updated only for accepted taps, so a burst of taps counts from the first
        // accepted one.
        if (System.currentTimeMillis() - lastClickTime < CLICK_THRESHOLD) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        if (v.getId() == tvUserAgreement.getId()) {
            UserAgreementDialog.newInstance(0).showDialog(getFragmentManager());
        } else if (v.getId() == tvPrivacyPolicy.getId()) {
            PrivacyPolicyDialog2.newInstance(0).showDialog(getFragmentManager());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The alpha is set before super.onCreate, so the page stays invisible while auto sign-in
        // or the one-key page is decided.
        setWindowAlpha(0);
        super.onCreate(savedInstanceState);
        registerBackCallbacks();
    }

    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback((OnBackInvokedCallback) backCallback);
            backCallback = null;
        }
        // Released and cleared before the session reset, so requests made through this helper are
        // no longer tied to the closing page.
        if (lifecycleHelper != null) {
            lifecycleHelper.release();
            lifecycleHelper = null;
        }
        refreshFragments();
        clearAgreementListeners();
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLOSE, "关闭登录主页面", "login_main_close", "");
        LoginSession tempLoginSession = LoginSession.getInstance();
        if (tempLoginSession != null) {
            // Resets the session's login handler and every LoginManager type, so the next login
            // page starts from a clean state.
            tempLoginSession.getLoginHandler().onReset();
        }
        LoginManager.getInstance().restartAll();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "登录主页面onPause", "login_main_pause", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "登录主页面onResume", "login_main_resume", "");
        // The flag is set before startAutoLogin runs, so a resume that happens during the attempt
        // cannot start a second one.
        if (!autoLoginStarted) {
            autoLoginStarted = true;
            startAutoLogin();
        }
    }

    /**
     * Retries the one-key page only when the last type was AUTO or ALI; for any other type, or
     * without a session, only the base class behaviour runs.
     */
    @Override
    public void restartLogin() {
        super.restartLogin();
        LoginSession tempLoginSession = LoginSession.getInstance();
        if (tempLoginSession == null) {
            return;
        }
        LoginType tempLastType = tempLoginSession.getLoginTypeOrDefault();
        if (tempLastType == LoginType.AUTO || tempLastType == LoginType.ALI) {
            tryOneKeyLoginIfShown(true);
        }
    }

    /**
     * Cancels the session, sets the cancel flag and resets all types before retrying the one-key
     * page. Because the flag is now set, a later startAutoLogin would skip the automatic attempt.
     */
    @Override
    public void dismissRegister() {
        LoginSession.cancelLogin();
        cancelPendingLogin();
        LoginManager.getInstance().restartAll();
        tryOneKeyLoginIfShown(true);
    }

    @Override
    public void handleRemoteLogin(UserInfo userInfo, String toast) {
        showLoginFailure(userInfo, toast);
    }


    @Override
    protected void initData() {
        // Without a session the page closes at once, and nothing later can assume a session
        // exists.
        LoginSession session = LoginSession.getInstance();
        if (session == null) {
            EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "登录主页面初始化失败session为空", "login_main_init_fail", "session = null");
            finish();
            return;
        }
        fromType = getIntent().getIntExtra(KEY_FROM_TYPE, 0);
        AppLogger.getDefault().info(logTag, "fromType = " + fromType);
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "登录主页面初始化", "login_main_init",
                "fromType = " + fromType + " , lastLoginType = " + session.getLoginTypeOrDefault() + " , lastIsCancelLogin = " + session.isLastCancelLogin());
    }

    @Override
    protected void initViews() {
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW, "显示登录主页面", "login_main_show", "");
        // Without SdkConfig.config, none of the views below get listeners or content.
        if (SdkConfig.config == null) {
            return;
        }
        tvUserAgreement.setTextColor(ResourceLoader.getInstance().getThemeColor(this));
        tvPrivacyPolicy.setTextColor(ResourceLoader.getInstance().getThemeColor(this));
        tvVersion.setText(XJGame.getSDKVersion());
        // Several quick taps on the root view switch on debug logging
        llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastDebugTapTime < DEBUG_LOG_TAP_THRESHOLD) {
                    debugTapCount++;
                } else {
                    debugTapCount = 0;
                }
                lastDebugTapTime = now;
                if (debugTapCount >= DEBUG_LOG_TAP_COUNT) {
                    EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "点击开启日志", "login_main_click_debug", "");
                    AppLogger.enable(LoginHomeActivity.this);
                    XJAnalysisManager.getAnalysis().setDebugMode(AppLogger.getLogger(false).isOpen());
                    debugTapCount = 0;
                }
            }
        });
        otherLoginView.setOtherLoginListener(new OtherLoginView.OtherLoginListener() {
            @Override
            public void onOtherLogin(OtherLoginType type) {
                handleOtherLogin(type, isAgreementChecked());
            }
        });
        otherLoginViewGameActivationCode.setOtherLoginListener(new OtherLoginView.OtherLoginListener() {
            @Override
            public void onOtherLogin(OtherLoginType type) {
                handleOtherLogin(type, isAgreementChecked());
            }
        });
        ivLogo.setImageDrawable(ResourceLoader.getInstance().getDrawable(ActivityTracker.getInstance().getActivity(), "lq_icon_logo"));
        setAgreementListeners();
        // When gameActivationCodeStatus is not "100", the phone form is inflated and the
        // registration row is set up. Otherwise the agreement, version and normal sign-in rows are
        // hidden and the activation-code row is shown. In that branch accountEdit, codeEdit and
        // the other phone fields stay null.
        if (!"100".equals(SdkConfig.config.gameActivationCodeStatus)) {
            inflatePhoneLoginView(vsLogin);
            initRegisterEntry();
        } else {
            llAgreement.setVisibility(View.GONE);
            tvVersion.setVisibility(View.GONE);
            otherLoginView.setVisibility(View.GONE);
            otherLoginViewGameActivationCode.setVisibility(View.VISIBLE);
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the ALI sign-in and clears the cancel flag so that later automatic
                // attempts are allowed again.
                LoginManager.getInstance().signInChecked(LoginType.ALI, LoginHomeActivity.this, null);
                if (LoginSession.getInstance() != null) {
                    LoginSession.setLastCancelLogin(false);
                }
                EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "点击返回", "login_main_click_back", "");
            }
        });
        ivCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = LoginHomeActivity.this;
                context.startActivity(UserHelpPowerActivity.createIntent(context));
            }
        });
        EventReporter.InstanceHolder.getInstance().trackEventWithTarget("登录主页面", EventReporter.ActionType.ACTION_TYPE_API, "显示登录主页面", "initView", "");
    }

    /**
     * Builds the intent that opens this page with fromType stored under KEY_FROM_TYPE; the value 1
     * is the one startAutoLogin treats specially.
     */
    public static Intent createIntent(Activity activity, int fromType) {
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_SHOW, "打开登录首页", "login_main_intent", "activity = " + activity + " , fromType = " + fromType);
        Intent intent = new Intent(activity, LoginHomeActivity.class);
        intent.putExtra(KEY_FROM_TYPE, fromType);
        return intent;
    }

    /**
     * Inflates the phone form and looks up its widgets by name. The order of the init calls
     * matters: initAccountListPage needs accountLayout, accountEdit, areaCodeView and
     * clearAccountView, updateSmsCodeMode needs getCodeView, and initAccountList must follow
     * initAreaPopup.
     */
    protected void inflatePhoneLoginView(ViewStub vsLogin) {
        vsLogin.setLayoutResource(ReflectResource.getInstance(this).getLayoutId("view_login_phone"));
        inflatedView = vsLogin.inflate();
        accountEdit = ReflectResource.getInstance(this).getWidgetView(inflatedView, "et_account");
        accountLayout = ReflectResource.getInstance(this).getWidgetView(inflatedView, "ll_account");
        areaCodeView = ReflectResource.getInstance(this).getWidgetView(inflatedView, "tv_area_code");
        clearAccountView = ReflectResource.getInstance(this).getWidgetView(inflatedView, "iv_del_account");
        View selectAccountView = ReflectResource.getInstance(this).getWidgetView(inflatedView, "iv_select");
        selectAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "展示账号列表", "login_main_click_account_list", "");
                showAccountDropDown();
            }
        });
        areaCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "展示区号", "login_main_click_area_code", "");
                showAreaPopup();
            }
        });
        codeEdit = ReflectResource.getInstance(this).getWidgetView(inflatedView, "et_code");
        getCodeView = ReflectResource.getInstance(this).getWidgetView(inflatedView, "tv_get_code");
        XJActionButton btnLogin = ReflectResource.getInstance(this).getWidgetView(inflatedView, "btn_next");
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = accountEdit.getText().toString();
                sendVerifyCode(phone);
            }
        });
        initAccountListPage();
        initAreaPopup();
        updateSmsCodeMode();
        initAccountList();
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "点击登录", "login_main_click_login", "");
                submitPhoneLogin();
                // The session type is set to VALID_CODE and the cancel flag cleared after every
                // tap, even when submitPhoneLogin stopped at a validation check.
                if (LoginSession.getInstance() != null) {
                    LoginSession.setLoginType(LoginType.VALID_CODE);
                    LoginSession.setLastCancelLogin(false);
                }
            }
        });
        accountEdit.addTextChangedListener(new CloseableTextWatcher(clearAccountView));
        clearAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "清除账号", "login_main_click_clear_account", "");
                accountEdit.setText("");
            }
        });
    }

    /**
     * Opens the stored-account popup anchored to accountLayout. The account field is prefilled
     * with the first stored account only when neither CheckUtil.checkUserInfo nor
     * CheckUtil.checkNull of its number returns true, with area code "86" when the account has
     * none. Choosing a list entry fills the form, closes the popup and immediately calls
     * signInChecked(AUTO) with that account.
     */
    private void initAccountListPage() {
        final AccountPopup popup = getLoginPageHelper();
        popup.show(AccountPopup.PopupOptions.forValidCode(accountLayout));
        UserInfo userInfo = popup.getFirstAccount();
        if (!(CheckUtil.checkUserInfo(userInfo) || CheckUtil.checkNull(userInfo.getInputMobileNo()))) {
            accountEdit.setText(userInfo.getInputMobileNo());
            focusAccountInput();
            String userAreaCode = CheckUtil.checkNull(userInfo.getAreaCode()) ? "86" : userInfo.getAreaCode();
            areaCode = userAreaCode;
            areaCodeView.setText("+" + userAreaCode);
        }
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo userInfo1 = (UserInfo) popup.getAdapter().getItem(position);
                accountEdit.setText(userInfo1.getInputMobileNo());
                areaCode = userInfo1.getAreaCode();
                if (TextUtils.isEmpty(areaCode)) {
                    areaCode = "86";
                }
                focusAccountInput();
                areaCodeView.setText("+" + areaCode);
                popup.dismiss();
                LoginManager.getInstance().signInChecked(LoginType.AUTO, LoginHomeActivity.this, userInfo1);
            }
        });
    }

    /**
     * Puts the caret at the end of the text, focuses the field and shows the clear icon.
     */
    private void focusAccountInput() {
        accountEdit.setSelection(accountEdit.getText().length());
        accountEdit.requestFocus();
        clearAccountView.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the area popup's layout by name and binds an initially empty list to its adapter.
     * Choosing an entry stores the bare code in areaCode, shows it with a "+" prefix and closes
     * the popup.
     */
    private void initAreaPopup() {
        areaPopupView = ReflectResource.getInstance(this).getLayoutView("pop_area_options");
        areaListView = ReflectResource.getInstance(this).getWidgetView(areaPopupView, "area_list");
        areaList = new ArrayList();
        areaAdapter = new AreaCodeAdapter(this, areaList);
        areaListView.setAdapter(areaAdapter);
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DictArea dictArea = (DictArea) areaAdapter.getItem(position);
                areaCode = dictArea.getAreaCode();
                areaCodeView.setText("+" + areaCode);
                dismissAreaPopup();
            }
        });
    }

    private void dismissAreaPopup() {
        if (areaPopup != null) {
            areaPopup.dismiss();
        }
    }

    /**
     * Checks the form in this order: number, area label, code, full number when the label is
     * "+86", digits only, then consent. Other area codes only need digits, so "+1" with "5551234"
     * passes. Without consent the agreement screen opens with REQUEST_CODE_VALID_CODE, and
     * handleActivityResult later reads the fields again.
     */
    private void submitPhoneLogin() {
        if (ClickGuard.isFastClick("login_phone_submit")) return;
        String tel = accountEdit.getText().toString();
        // This local variable holds the label text including "+", such as "+86", and hides the
        // areaCode field inside this method.
        String areaCode = areaCodeView.getText().toString();
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(tel)) {
            ToastUtil.showToast("手机号不能为空", this);
            return;
        }
        if (TextUtils.isEmpty(areaCode)) {
            ToastUtil.showToast("必须选择一个区号", this);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast("验证码不能为空！", this);
            return;
        }
        if ("+86".equals(areaCode) && !CheckUtil.isPhoneNumberValid(tel)) {
            ToastUtil.showToast("请输入完整的手机号", this);
            return;
        }
        if (!tel.matches("\\d+")) {
            ToastUtil.showToast("手机号必须全为数字", this);
            return;
        }
        if (!cbSelectAgreement.isChecked()) {
            startActivityForResult(SecondPrivacyAgreementActivity.createIntent(this, AGREE_TO_LOGIN_TEXT), REQUEST_CODE_VALID_CODE);
        } else {
            loginWithPhone(areaCode, tel, code);
        }
    }

    @Override
    protected String getLayoutName() {
        return "activity_login_home";
    }

    /**
     * Only RESULT_OK continues a flow. The box is ticked first, so the repeated action no longer
     * hits the consent check.
     */
    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_OTHER) {
            if (resultCode == Activity.RESULT_OK) {
                cbSelectAgreement.setChecked(true);
                handleOtherLogin(lastOtherLoginType, true);
            }
        } else if (requestCode == REQUEST_CODE_VALID_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                cbSelectAgreement.setChecked(true);
                loginWithPhone(areaCodeView.getText().toString(), accountEdit.getText().toString(), codeEdit.getText().toString());
            }
        }
    }

    /**
     * Remembers the last tapped entry so that a consent result can repeat the same choice with
     * isAgree set to true.
     */
    private OtherLoginType lastOtherLoginType;

    /**
     * Only WECHAT, TAPTAP and DOUYIN require consent; an unchecked box sends them to the agreement
     * screen with REQUEST_CODE_OTHER. Every other path starts with tryOneKeyLogin(false), which
     * always shows the manual page, and then starts its LoginType. CUSTOM opens
     * CustomServiceActivity instead, and HOME only shows the manual page.
     */
    private void handleOtherLogin(OtherLoginType type, boolean isAgree) {
        lastOtherLoginType = type;
        switch (type) {
            case TYPE_OTHER_LOGIN__WECHAT:
                if (isAgree) {
                    tryOneKeyLogin(false);
                    EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "一键登录其他按钮,微信登录", "login_main_click_other", "type = weixin , loginResultType = " + type);
                    loginWithType(LoginType.WEIXIN);
                } else {
                    startActivityForResult(SecondPrivacyAgreementActivity.createIntent(this, AGREE_TO_LOGIN_TEXT), REQUEST_CODE_OTHER);
                }
                break;
            case TYPE_OTHER_LOGIN__CUSTOM:
                tryOneKeyLogin(false);
                Intent intent = new Intent(this, CustomServiceActivity.class);
                startActivity(intent);
                break;
            case TYPE_OTHER_LOGIN_TAPTAP:
                if (isAgree) {
                    tryOneKeyLogin(false);
                    EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CLICK, "一键登录其他按钮,taptap登录", "login_main_click_other", "type = taptap , loginResultType = " + type);
                    loginWithType(LoginType.TAPTAP);
                } else {
                    startActivityForResult(SecondPrivacyAgreementActivity.createIntent(this, AGREE_TO_LOGIN_TEXT), REQUEST_CODE_OTHER);
                }
                break;
            case TYPE_OTHER_LOGIN_DOUYIN:
                if (isAgree) {
                    tryOneKeyLogin(false);
                    loginWithType(LoginType.DOUYIN);
                } else {
                    startActivityForResult(SecondPrivacyAgreementActivity.createIntent(this, AGREE_TO_LOGIN_TEXT), REQUEST_CODE_OTHER);
                }
                break;
            case TYPE_OTHER_LOGIN_OVERSEA:
                tryOneKeyLogin(false);
                loginAnonymously();
                break;
            case TYPE_OTHER_LOGIN_ACCOUNT:
                tryOneKeyLogin(false);
                loginWithType(LoginType.NORMAL);
                break;
            case TYPE_OTHER_LOGIN_TEST_ACCOUNT:
                tryOneKeyLogin(false);
                loginWithType(LoginType.TEST_ACCOUNT);
                break;
            case TYPE_OTHER_LOGIN_HOME:
                tryOneKeyLogin(false);
                break;
            case TYPE_OTHER_LOGIN_VISITOR:
                tryOneKeyLogin(false);
                loginWithType(LoginType.VISITOR);
                break;
            default:
                break;
        }
    }

    /**
     * Left empty; the area list and the account popup each use their own listeners.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
