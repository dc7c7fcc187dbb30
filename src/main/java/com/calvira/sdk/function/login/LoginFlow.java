/*
 * Drives an account login or registration from the request, through post-login pages, to the
 * result handed to the session's LoginCallBack. Requests go out through a LoginView that starts a
 * loading page. Its result comes back via handleActivityResult under request code 20741 and is
 * routed to login or register handling. On success the user is stored and runPostLogin runs. It is
 * a step machine over postStep that either advances or opens one page and returns, and each page's
 * result re-enters it through handleActivityResult. The owning LoginSession supplies the user,
 * callback and login activity, and is released once the callback fires.
 */
package com.calvira.sdk.function.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvira.sdk.ActivityUtil;
import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.ComponentDispatcher;
import com.calvira.sdk.ExclusiveRule;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.LoginView;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.UserSessionManager;
import com.calvira.sdk.XJShareManager;
import com.calvira.sdk.activity.OnlineHeartQrActivity;
import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.callback.LoginCallBack;
import com.calvira.sdk.dialog.afterlogin.ImmaturityRemainingAvailableTipsActivity;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginResultType;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.exception.AuthLoginException;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.function.certification.XJCertificationActivity;
import com.calvira.sdk.function.login.page.BaseLoginActivity;
import com.calvira.sdk.function.login.page.XJBindPhoneActivity;
import com.calvira.sdk.http.request.login.RegisterRequest;

import java.util.List;

public final class LoginFlow {
    /**
     * The three result codes as strings, compared against the extra_result_action string of the
     * returned Intent; any other code is ignored by onLoginResult and onLoadingResult.
     */
    private static final String RESULT_SUC = String.valueOf(LoginResultType.LOGIN_RESULT_TYPE_SUC.getResultType());
    private static final String RESULT_FAIL = String.valueOf(LoginResultType.LOGIN_RESULT_TYPE_FAIL.getResultType());
    private static final String RESULT_CANCEL = String.valueOf(LoginResultType.LOGIN_RESULT_TYPE_CANCEL.getResultType());

    // Also the target and prefix of the analytics events sent from here, so its value stays.
    private String tag = "b";
    /**
     * Owning session; supplies the callback, current user and login activity, and is released when
     * the flow ends.
     */
    private final LoginSession session;
    /**
     * Current post-login step. completeLogin resets it, and only runPostLogin and the page-done
     * handlers move it, always forward, ending at DONE.
     */
    private PostStep postStep = PostStep.PERSIST;

    /**
     * Tips returned by the certification page; when non-empty they take precedence over the user's
     * own minor reminder in MINOR_TIPS. Cleared on each completeLogin.
     */
    private String minorTips;
    /**
     * Keeps the simulator tips from showing twice: the first pass through MOBILE_CHARACTER shows
     * them and stops, and a later runPostLogin passes through.
     */
    private boolean popupShown;
    /**
     * The user info of the last submitServerLogin, kept so a handled failure can show its login
     * name and retry the same request.
     */
    private UserInfo userInfo;

    LoginFlow(LoginSession session) {
        this.session = session;
    }

    public void onServerLogin(final UserInfo userInfo) {
        submitServerLogin(userInfo, true);
    }

    public void submitRegister(final RegisterRequest message) {
        submitRegisterRequest(message, true);
    }

    /**
     * Starts registration through the account UI's loading page, passing restoreUi on unchanged.
     * It does nothing without an active session, a request or an account UI. The outcome returns
     * via handleActivityResult with extra_loading_mode 1.
     */
    public void submitRegisterRequest(RegisterRequest req, boolean restoreUi) {
        if (!LoginSession.hasSession()) {
            AppLogger.getDefault().error(tag, "submitRegister: Session 未激活");
            return;
        }
        if (req == null) {
            return;
        }
        LoginView ui = resolveAccountUi();
        if (ui == null) {
            AppLogger.getDefault().error(tag, "submitRegister: 无 AuthAccountLoginUi");
            return;
        }
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_REQ, "调用注册接口", "register_req","");
        if (!ui.startRegisterLoading(req, restoreUi)) {
            AppLogger.getDefault().error(tag, "submitRegister: 无法启动 LoginLoadingActivity");
        }
    }

    /**
     * The same LoginType value fills both login type and type id, and the area code is normalized,
     * so "+852" is sent as "852" and an empty one as "86".
     */
    public void loginWithValidCode(String areaCode, String phone, String validCode) {
        UserInfo userInfo = new UserInfo();
        userInfo.setInputMobileNo(phone);
        userInfo.setVerifyCode(validCode);
        LoginType type = LoginType.VALID_CODE;
        userInfo.setLoginType(type.getLoginType()+"");
        userInfo.setAreaCode(normalizeAreaCode(areaCode));
        userInfo.setTypeId( type.getLoginType()+"");
        submitServerLogin(userInfo, true);
    }

    /**
     * Records userInfo first, for the retry in handleKnownFailure. The UI then gets
     * onRegisterCancelled before the loading page is started, and restoreUi is passed on
     * unchanged.
     */
    public void submitServerLogin(UserInfo userInfo, boolean restoreUi) {
        this.userInfo = userInfo;
        if (!LoginSession.hasSession()) {
            AppLogger.getDefault().error(tag, "submitServerLogin: Session 未激活");
            return;
        }
        LoginView ui = resolveAccountUi();
        if (ui == null) {
            AppLogger.getDefault().error(tag, "submitServerLogin: 无 AuthAccountLoginUi");
            return;
        }
        ui.onRegisterCancelled();
        if (!ui.startLoginLoading(userInfo, restoreUi)) {
            AppLogger.getDefault().error(tag, "submitServerLogin: 无法启动 LoginLoadingActivity");
        }
    }

    /**
     * Resumes the step machine after it paused outside handleActivityResult, for example on the
     * simulator tips. Once DONE it does nothing, because runPostLogin would otherwise go straight
     * to finishLoginCallback again.
     */
    public void continuePostLogin() {
        if (postStep != PostStep.DONE) {
            runPostLogin();
        }
    }

    PostStep getPostStep() {
        return postStep;
    }

    public void dispatchLoginResult(String actionCode, Object payload) {
        onLoginResult(actionCode, payload);
    }

    /**
     * Returns true for every login-related request code and consumes it. This holds even when the
     * result is not RESULT_OK or arrives for a step other than the current one; postStep then
     * stays put. Returns false for codes this flow does not check.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        AppLogger.getDefault().infoFormat(tag, " handleActivityResult : requestCode [{0}],  resultCode [{1}]", requestCode, resultCode);

        EventReporter.InstanceHolder.getInstance().trackEventWithTarget(tag,EventReporter.ActionType.ACTION_TYPE_API, "统一处理登录链路 Activity Result", "handleActivityResult", " requestCode = " + requestCode + ",  resultCode = " + resultCode);

        // Result of the loading page, for both login and register.
        if (requestCode == 20741) {
            return onLoginActivityResult(data);
        }
        if (requestCode == 20737) {
            // A page closed without RESULT_OK leaves the flow on this step; nothing here reopens
            // it.
            if (postStep == PostStep.CERT && resultCode == Activity.RESULT_OK) {
                String minorMsg = data != null ? data.getStringExtra("extra_minor_tips") : null;
                onCertificationDone(minorMsg);
            }
            return true;
        }
        if (requestCode == 20740) {
            if (postStep == PostStep.BIND_PHONE && resultCode == Activity.RESULT_OK) {
                onBindPhoneDone();
            }
            return true;
        }
        if (requestCode == 20738) {
            if (postStep == PostStep.MINOR_TIPS && resultCode == Activity.RESULT_OK) {
                onStepPassed(StepResult.MINOR);
            }
            return true;
        }
        if (requestCode == 20739) {
            if (postStep == PostStep.EXCLUSIVE && resultCode == Activity.RESULT_OK) {
                onStepPassed(StepResult.EXCLUSIVE);
            }
            return true;
        }
        return false;
    }

    /**
     * Called by LoginSession.reset; it changes nothing, so postStep and the other fields keep
     * their values.
     */
    void onReset() {}

    void onBindPhoneDone() {
        postStep = PostStep.MINOR_TIPS;
        runPostLogin();
    }

    void onCertificationDone(String minorTips) {
        this.minorTips = minorTips;
        postStep = PostStep.BIND_PHONE;
        runPostLogin();
    }

    /**
     * MINOR moves on to EXCLUSIVE; any other result ends the steps.
     */
    void onStepPassed(StepResult result) {
        if (result == StepResult.MINOR) {
            postStep = PostStep.EXCLUSIVE;
        } else {
            postStep = PostStep.DONE;
        }
        runPostLogin();
    }

    // Advances through the post-login steps until one needs a page or all are done.
    void runPostLogin() {
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_API, "登录状态机", "runPostLogin", "postStep = " + postStep);

        // Without a login activity the steps do not run and postStep stays where it was;
        // getLoginActivityUi may start PostLoginProxyActivity as a host.
        LoginView activity = getLoginActivityUi();
        if (activity == null) {
            return;
        }
        // The user comes from the session, set by completeLogin, not from the userInfo field.
        UserInfo userInfo = session.getUserInfo();
        if (userInfo == null) {
            return;
        }
        // Trace with no page needed: PERSIST, MOBILE_CHARACTER, CERT, BIND_PHONE, MINOR_TIPS,
        // EXCLUSIVE and DONE all pass in one call, then the callback fires. A step that needs a
        // page returns with postStep left on it, so the page's result resumes from that step.
        while (postStep != PostStep.DONE) {
            switch (postStep) {
                // Saving already happened in completeLogin, so this step only moves on.
                case PERSIST: {
                    postStep = PostStep.MOBILE_CHARACTER;
                    break;
                }
                case MOBILE_CHARACTER:{
                    boolean isShowMsg = false;
                    // Tips only apply when simulatorStatus is 100. On a simulator whose
                    // gameActivationCodeStatus is not "100", a registering user also gets them;
                    // otherwise only showPopup 100 does.
                    if (SdkConfig.config != null && 100 == SdkConfig.config.simulatorStatus){
                        if (SdkConfig.isSimulator && !"100".equals(SdkConfig.config.gameActivationCodeStatus)) {
                            isShowMsg = userInfo.isRegister() || 100 == userInfo.getShowPopup();
                        }else {
                            isShowMsg = 100 == userInfo.getShowPopup();
                        }
                    }
                    if (isShowMsg && !popupShown) {
                        popupShown = true;
                        // Returns without advancing; the next runPostLogin sees popupShown and
                        // moves to CERT.
                        activity.showSimulatorTips(getSimulatorStatusMsg());
                        return;
                    }

                    postStep = PostStep.CERT;
                    break;
                }
                case CERT: {
                    if (LoginSession.needsCertification(userInfo)) {
                        activity.startCertification();
                        return;
                    }
                    postStep = PostStep.BIND_PHONE;
                    break;
                }
                case BIND_PHONE: {
                    // The simulator bind is checked first and wins when both apply; the flag
                    // passed to startBindPhone tells the two apart.
                    if (LoginSession.needsSimulatorBind(userInfo)) {
                        activity.startBindPhone(true);
                        return;
                    }
                    if (LoginSession.needsBindPhone(userInfo)) {
                        activity.startBindPhone(false);
                        return;
                    }
                    postStep = PostStep.MINOR_TIPS;
                    break;
                }
                case MINOR_TIPS: {
                    // Example: certification returned "A" and the user reminder is "B", so "A" is
                    // shown. If both are empty, the page is skipped.
                    String tips = !TextUtils.isEmpty(minorTips)
                            ? minorTips
                            : userInfo.getMinorAccessReminder();
                    if (!TextUtils.isEmpty(tips)) {
                        activity.showImmaturityTips(tips, "进入游戏");
                        return;
                    }
                    postStep = PostStep.EXCLUSIVE;
                    break;
                }
                case EXCLUSIVE: {
                    if (ExclusiveRule.isRequired(userInfo)) {
                        activity.startOnlineHeartQr(ExclusiveRule.getContent());
                        return;
                    }
                    postStep = PostStep.DONE;
                    break;
                }
                default:
                    postStep = PostStep.DONE;
            }
        }
        finishLoginCallback(userInfo);
    }

    /**
     * Success with a UserInfo payload completes the login from PERSIST, cancel closes the loading
     * UI, and failure goes to handleFailure. Success without a UserInfo payload is dropped.
     */
    private void onLoginResult(String actionCode, Object payload) {
        if (RESULT_SUC.equals(actionCode) && payload instanceof UserInfo) {
            finishPersistLogin((UserInfo) payload);
            return;
        }
        if (RESULT_CANCEL.equals(actionCode)) {
            closeLoadingUi();
            return;
        }
        if (RESULT_FAIL.equals(actionCode)) {
            handleFailure(payload);
        }
    }

    /**
     * A null Intent or a missing action is consumed with no effect. extra_loading_mode 1 marks a
     * register result; anything else, including a missing extra, is treated as login.
     */
    private boolean onLoginActivityResult(Intent data) {
        if (data == null) {
            return true;
        }
        LoginView ui = resolveAccountUi();
        if (ui != null) {
            ui.onRegisterCancelled();
        }
        String actionCode = data.getStringExtra("extra_result_action");
        if (actionCode == null) {
            return true;
        }
        Object payload = extractResult(data, actionCode);
        if(data.getIntExtra("extra_loading_mode", 0) == 1){
            onLoadingResult(actionCode, payload);
        }else {
            logAndHandleResult(actionCode, payload);
        }
        return true;
    }

    private void logAndHandleResult(String actionCode, Object payload) {
        logLoginResult(actionCode);
        onLoginResult(actionCode, payload);
    }

    /**
     * Register outcome. A failure whose payload is not an XJNetworkException is dropped, which is
     * why extractResult builds one for failure codes.
     */
    private void onLoadingResult(String actionCode, Object payload) {
        if (RESULT_SUC.equals(actionCode) && payload instanceof UserInfo) {
            onRegisterSuccess((UserInfo) payload);
            return;
        }
        if (RESULT_CANCEL.equals(actionCode)) {
            closeLoadingUi();
            return;
        }
        if (RESULT_FAIL.equals(actionCode) && payload instanceof XJNetworkException) {
            onRegisterFail((XJNetworkException) payload);
        }
    }

    private static void logLoginResult(String actionCode) {
        AppLogger.getDefault().info("登录接口返回结果：" + actionCode);
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_RESP, "登录接口返回", "login_result", "actionCode = " + actionCode);
    }

    /**
     * Rebuilds the payload from Intent extras. Success gives a serialized user, and failure gives
     * an XJNetworkException whose codes default to 0. Any other code, cancel included, gives the
     * plain message string.
     */
    private static Object extractResult(Intent data, String actionCode) {
        if (String.valueOf(LoginResultType.LOGIN_RESULT_TYPE_SUC.getResultType()).equals(actionCode)) {
            return data.getSerializableExtra("extra_result_user");
        }
        if (String.valueOf(LoginResultType.LOGIN_RESULT_TYPE_FAIL.getResultType()).equals(actionCode)) {
            int code = data.getIntExtra("extra_error_code", 0);
            int appCode = data.getIntExtra("extra_error_app_code", 0);
            String message = data.getStringExtra("extra_error_message");
            return new XJNetworkException(code, appCode, message);
        }
        return data.getStringExtra("extra_result_message");
    }

    private void closeLoadingUi() {
        LoginView ui = getAccountUi();
        if (ui != null) {
            ui.dismissRegister();
        }
    }

    private void onRegisterSuccess(UserInfo userInfo) {
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_RESP, "注册成功", "register_suc","");

        // A share code the game was installed through is credited to the new account.
        XJShareManager.getInstance().reportShareCode();
        // Starts the steps at MOBILE_CHARACTER; the save in completeLogin still runs first.
        completeLogin(userInfo, PostStep.MOBILE_CHARACTER);
    }

    private void onRegisterFail(XJNetworkException error) {
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_RESP, "注册失败", "register_fail", error != null ? error.getMessage() : "");
        LoginView ui = getAccountUi();
        if (ui == null) {
            return;
        }
        if (error != null && error.getMessage() != null) {
            ui.showToast(error.getMessage());
        }
        // Every register failure that reaches an account UI ends with restartLogin, with or
        // without a toast.
        ui.restartLogin();
    }

    /**
     * Known failures are handled by kind, then the account UI is restarted; the rest notify the
     * callback of failure and show a message.
     */
    private void handleFailure(Object payload) {
        if (handleKnownFailure(payload, userInfo)) {
            closeAccountUi();
            return;
        }
        handleGenericFailure(payload);
    }

    /**
     * Returns false unless the payload is an XJNetworkException that AuthLoginException accepts as
     * handled. Of the three kinds, only remote login and underage report failure to the callback;
     * the activation branch offers a retry instead. A handled error matching none of the kinds
     * still returns true.
     */
    private boolean handleKnownFailure(Object payload, UserInfo userInfo) {
        if (!(payload instanceof XJNetworkException)) {
            return false;
        }
        XJNetworkException error = (XJNetworkException) payload;
        if (!AuthLoginException.isHandledFailure(error)) {
            return false;
        }
        LoginView ui = getAccountUi();
        if (AuthLoginException.isActivationCode(error)) {
            if (ui != null) {
                showActivationDialog(ui, userInfo);
            }
        } else if (AuthLoginException.isRemoteLogin(error)) {
            if (ui != null) {
                ui.handleRemoteLogin(userInfo, error.getMessage());
            }
            notifyCpLoginFail();
        } else if (AuthLoginException.isUnderage(error)) {
            if (ui != null) {
                ui.showDelayedToast(error.getMessage());
            }
            notifyCpLoginFail();
            EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "登录结果回调cp失败,未成年限制", "login_fail", "msg = " + error.getMessage());
        }
        return true;
    }

    /**
     * The action reruns onServerLogin with the same user info, sending it through the loading page
     * again. A null user shows an empty name and makes the action do nothing.
     */
    private void showActivationDialog(LoginView ui, UserInfo userInfo) {
        ui.showDialogWithAction(userInfo != null ? userInfo.getLoginName() : "",
                new Runnable() {
                    @Override
                    public void run() {
                        if (userInfo != null) {
                            onServerLogin(userInfo);
                        }
                    }
                });
    }

    /**
     * A null payload, or one with an empty message, skips the toast but the login UI is still
     * restarted.
     */
    private void handleGenericFailure(Object payload) {
        notifyCpLoginFail();
        String message = getErrorMessage(payload);
        LoginView ui = getAccountUi();
        if (ui != null) {
            if (!TextUtils.isEmpty(message)) {
                ui.showToast(message);
                EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "登录结果回调cp失败", "login_fail", "message = " + message);
            }
            ui.restartLogin();
        }
        if(payload instanceof XJBaseException) {
            EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "登录结果回调cp失败1", "login_fail", "msg = " + ((XJBaseException)payload).getMessage());
        }
    }

    private void closeAccountUi() {
        LoginView ui = getAccountUi();
        if (ui != null) {
            ui.restartLogin();
        }
    }

    private void notifyCpLoginFail() {
        LoginCallBack cpCallback = session.getCallBack();
        if (cpCallback != null) {
            EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "登录结果回调cp失败", tag + "notifyCpLoginFail", "");
            cpCallback.onLoginFail();
        }
    }

    private void finishPersistLogin(UserInfo userInfo) {
        completeLogin(userInfo, PostStep.PERSIST);
    }

    /**
     * Shared end of a successful login or register. It saves and reports the user, then publishes
     * it to the session. Per-login state is reset so an earlier attempt's tips or popup flag
     * cannot carry over, and the steps run from nextStep.
     */
    private void completeLogin(UserInfo userInfo, PostStep nextStep) {
        Context applicationContext = session.getLoginActivity() == null ? null : session.getLoginActivity().getApplicationContext();
        // Falls back to an available activity when there is no login activity or its application
        // context is null.
        saveUserAndTrack(applicationContext == null ? LoginSession.getAvailableActivity() : applicationContext, userInfo);
        session.setUserInfo(userInfo);
        postStep = nextStep;
        minorTips = null;
        popupShown = false;
        runPostLogin();
    }

    /**
     * Without a callback the session is released with no notification. Otherwise the callback gets
     * a copy made by UserSession.copyLoginInfo. Login pages and tracked activities are then
     * finished and the session released, so getHandler finds no session afterwards.
     */
    private void finishLoginCallback(UserInfo userInfo) {
        LoginCallBack cpCallback = session.getCallBack();
        if (cpCallback == null) {
            AppLogger.getDefault().error("finishLogin: cpCallback 为空，登录会话无效");
            session.release();
            return;
        }
        AppLogger.getDefault().info("回调 cp onLoginSuccess");
        cpCallback.onLoginSuccess(UserSession.copyLoginInfo(userInfo));

        EventReporter.InstanceHolder.getInstance().reportLoginResult("success", "login_result", "登录结果回调cp成功", "");
        LoginManager.getInstance().restartAll();
        ActivityTracker.getInstance().finishAll();
        LoginSession.resetLastCancelLogin();
        session.release();
    }

    /**
     * Clears showName before the user is stored. A register is reported only when isRegister is
     * set; a login is reported every time, after it.
     */
    private void saveUserAndTrack(Context activity, UserInfo userInfo) {
        userInfo.showName = "";
        UserSession.setUserInfo(userInfo);
        UserSessionManager.getInstance().saveUser(activity, userInfo);
        if (userInfo.isRegister()) {
            ComponentDispatcher.getInstance().reportRegister(userInfo);
        }
        ComponentDispatcher.getInstance().reportLogin(userInfo);
    }

    static boolean hasLoginActivityOpen() {
        List<Activity> activities = ActivityUtil.getActivities();
        if (activities == null || activities.isEmpty()) {
            return false;
        }
        for (Activity activity : activities) {
            if (activity instanceof BaseLoginActivity && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the page for the current step is still registered with ActivityTracker. Steps with
     * no page of their own fall back to any open, non-finishing login activity.
     */
    boolean hasPendingActivity() {
        switch (postStep) {
            case CERT:
                return isActivityOpen(XJCertificationActivity.class);
            case BIND_PHONE:
                return isActivityOpen(XJBindPhoneActivity.class);
            case MINOR_TIPS:
                return isActivityOpen(ImmaturityRemainingAvailableTipsActivity.class);
            case EXCLUSIVE:
                return isActivityOpen(OnlineHeartQrActivity.class);
            case PERSIST:
            case MOBILE_CHARACTER:
            case DONE:
            default:
                return hasLoginActivityOpen();
        }
    }

    private static boolean isActivityOpen(Class<?> activityClass) {
        return ActivityTracker.getInstance().isRegistered(activityClass.getName());
    }

    /**
     * Prefers the session's login activity; otherwise ensureLoginActivity may find one, or start
     * PostLoginProxyActivity and return null.
     */
    private LoginView getLoginActivityUi() {
        BaseLoginActivity active = session.getLoginActivity();
        if (active != null) {
            return active;
        }
        return LoginSession.ensureLoginActivity(null);
    }

    private LoginView getAccountUi() {
        return resolveAccountUi();
    }

    /**
     * Falls back from the session's activity to the latest non-finishing login activity found.
     * When neither serves as a LoginView, it logs and returns null.
     */
    private LoginView resolveAccountUi() {
        LoginView ui = session.getAccountUi();
        if (ui != null) {
            return ui;
        }
        BaseLoginActivity activity = LoginSession.resolveLoginActivity(null);
        if (activity instanceof LoginView) {
            return activity;
        }
        AppLogger.getDefault().info(tag, "resolveAccountUi: 未找到 AuthAccountLoginUi");
        return null;
    }

    private static String normalizeAreaCode(String areaCode) {
        if (TextUtils.isEmpty(areaCode)) {
            return "86";
        }
        return areaCode.startsWith("+") ? areaCode.substring(1) : areaCode;
    }

    private static String getErrorMessage(Object payload) {
        if (payload instanceof XJBaseException) {
            return ((XJBaseException) payload).getMessage();
        }
        return payload != null ? String.valueOf(payload) : null;
    }

    /**
     * The configured message wins when non-empty; otherwise the built-in text is used.
     */
    private static String getSimulatorStatusMsg() {
        if (SdkConfig.config != null && !TextUtils.isEmpty(SdkConfig.config.simulatorStatusMsg)) {
            return SdkConfig.config.simulatorStatusMsg;
        }
        return "为保障您账号与角色的安全，请先在移动端创建角色后，再进行登录。";
    }

    /**
     * Post-login steps in the order runPostLogin walks them; results of their pages arrive through
     * handleActivityResult.
     */
    enum PostStep {
        PERSIST,
        MOBILE_CHARACTER,
        CERT,
        BIND_PHONE,
        MINOR_TIPS,
        EXCLUSIVE,
        DONE
    }

    /**
     * Outcome of the minor-tips or exclusive page, fed to onStepPassed.
     */
    enum StepResult {
        MINOR,
        EXCLUSIVE
    }
}
