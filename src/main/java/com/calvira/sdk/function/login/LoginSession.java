/*
 * Holds the single live login session in a static field. It ties together the caller's
 * LoginCallBack, the LoginFlow that runs it, the current login activity and the logged-in user.
 * create replaces and releases any earlier session, and most static helpers treat a session
 * without a callback as absent. It also finds or starts a host activity for the flow, lists the
 * request codes the flow consumes, and decides from SdkConfig and UserInfo whether certification
 * or phone binding is needed. The last-cancel flag and login type are static and outlive sessions.
 */
package com.calvira.sdk.function.login;

import android.app.Activity;
import android.content.Intent;

import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.ActivityUtil;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.LoginView;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.callback.LoginCallBack;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.function.login.page.BaseLoginActivity;
import com.calvira.sdk.function.login.page.PostLoginProxyActivity;

import java.util.List;

public final class LoginSession {
    /**
     * The live session or null; set by create and cleared by release.
     */
    static LoginSession currentSession;
    private static boolean lastCancelLogin;
    /**
     * Never null through the setter or getter; null falls back to AUTO.
     */
    private static LoginType loginType = LoginType.AUTO;
    private final LoginCallBack callBack;
    private BaseLoginActivity loginActivity;
    private final LoginFlow loginHandler;

    private UserInfo userInfo;

    /**
     * Each session builds its own LoginFlow, so post-login state starts fresh per session.
     */
    LoginSession(LoginCallBack cpCallback) {
        this.callBack = cpCallback;
        this.loginHandler = new LoginFlow(this);
    }

    public static LoginSession getInstance() {
        return currentSession;
    }

    public static LoginCallBack getCurrentCallBack() {
        return hasSession() ? currentSession.getCallBack() : null;
    }

    public static void setLoginType(LoginType loginType) {
        LoginSession.loginType = loginType == null ? LoginType.AUTO : loginType;
    }

    public static LoginType getLoginType() {
        return loginType == null ? LoginType.AUTO : loginType;
    }

    /**
     * A session whose callback is null counts as no session for every helper that checks this.
     */
    public static boolean hasSession() {
        return currentSession != null && currentSession.callBack != null;
    }

    /**
     * Checks only currentSession, not hasSession, and leaves the session in place.
     */
    public static void cancelLogin() {
        if (currentSession == null) {
            return;
        }
        LoginCallBack cpCallback = currentSession.getCallBack();
        if (cpCallback != null) {
            cpCallback.onLoginCancel();
            EventReporter.InstanceHolder.getInstance().reportLoginResult("cancel", "login_cancel", "登录结果回调cp取消", "");
        }
    }

    /**
     * Releasing the old session first clears its activity and user before the new one becomes
     * current.
     */
    static LoginSession create(LoginCallBack callBack) {
        if (currentSession != null) {
            currentSession.release();
        }
        currentSession = new LoginSession(callBack);
        return currentSession;
    }

    public static LoginFlow loginAndGetHandler(BaseLoginActivity activity) {
        setLoginActivity(activity);
        return LoginSession.getHandler();
    }

    private static boolean isLoginActivity(Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && activity instanceof BaseLoginActivity;
    }

    /**
     * A non-finishing preferred login activity wins; otherwise the activity list is searched.
     */
    public static BaseLoginActivity resolveLoginActivity(Activity preferred) {
        if (isLoginActivity(preferred)) {
            return (BaseLoginActivity) preferred;
        }
        return findLoginActivityInList();
    }

    /**
     * Returns a usable login activity and caches it in the session. With none, it starts
     * PostLoginProxyActivity from the given or topmost tracked activity, unless one is already
     * registered. It then returns null, so the caller stops for now. Also returns null without a
     * session.
     */
    public static BaseLoginActivity ensureLoginActivity(Activity activity) {
        if (!hasSession()) {
            return null;
        }
        BaseLoginActivity active = resolveLoginActivity(currentSession.loginActivity);
        if (active != null) {
            setLoginActivity(active);
            return active;
        }
        if (isActivityRunning(PostLoginProxyActivity.class)) {
            return null;
        }
        Activity host = activity;
        if (host == null || host.isFinishing()) {
            host = ActivityTracker.getInstance().getActivity();
        }
        if (host != null) {
            host.startActivity(new Intent(host, PostLoginProxyActivity.class));
        }
        return null;
    }

    private static BaseLoginActivity findLoginActivityInList() {
        List<Activity> activities = ActivityUtil.getActivities();
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        // Searches from the end of the list, so the last matching activity in it is chosen.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (isLoginActivity(activity)) {
                return (BaseLoginActivity) activity;
            }
        }
        return null;
    }

    private static boolean isActivityRunning(Class<?> activityClass) {
        return ActivityTracker.getInstance().isRegistered(activityClass.getName());
    }

    /**
     * These are the same codes LoginFlow.handleActivityResult checks for post-login pages.
     */
    public static boolean isPostLoginRequestCode(int requestCode) {
        return requestCode == 20737
                || requestCode == 20740
                || requestCode == 20738
                || requestCode == 20739;
    }

    /**
     * Adds the loading page code to the post-login ones.
     */
    public static boolean isLoginRequestCode(int requestCode) {
        return requestCode == 20741
                || isPostLoginRequestCode(requestCode);
    }

    /**
     * False when the user or config is missing, overseaIpStatus is "100", userCertificationStatus
     * is 101, or the user's isCertification is "1"; true otherwise.
     */
    public static boolean needsCertification(UserInfo userInfo) {
        return userInfo != null
                && SdkConfig.config != null
                && !"100".equals(SdkConfig.config.overseaIpStatus)
                && SdkConfig.config.userCertificationStatus != 101
                && !"1".equals(userInfo.getIsCertification());
    }

    public static boolean needsBindPhone(UserInfo userInfo) {
        return SdkConfig.config != null
                && !"100".equals(SdkConfig.config.overseaIpStatus)
                && "100".equals(SdkConfig.config.bindPhoneStatus)
                && userInfo != null
                && !userInfo.hasBindMobileNo();
    }

    public static boolean needsSimulatorBind(UserInfo userInfo) {
        if (SdkConfig.config != null && 100 == SdkConfig.config.simulatorStatus && userInfo != null) {
            if (SdkConfig.isSimulator && !"100".equals(SdkConfig.config.gameActivationCodeStatus)) {
                // Parsed as isRegister || (showPopup 102 && not bound), so a registering user
                // needs this bind even with a bound number.
                return userInfo.isRegister() || 102 == userInfo.getShowPopup() && !userInfo.hasBindMobileNo();
            }
           return 102 == userInfo.getShowPopup() && !userInfo.hasBindMobileNo();
        }
        return false;
    }

    /**
     * Null without a session, so callers must check before use.
     */
    public static LoginFlow getHandler() {
        if (!hasSession()) {
            AppLogger.getDefault().error("login/register 拒绝：无 CP Session，请先调用 CP login 接口");
            return null;
        }
        return currentSession.getLoginHandler();
    }

    public static UserInfo currentUserInfo() {
        return currentSession != null ? currentSession.userInfo : null;
    }

    static void resetLastCancelLogin() {
        lastCancelLogin = false;
    }

    /**
     * Clears the static field only if it still points here, so releasing a replaced session does
     * not drop its successor.
     */
    void release() {
        reset();
        if (currentSession == this) {
            currentSession = null;
        }
    }

    void reset() {
        loginHandler.onReset();
        loginActivity = null;
        userInfo = null;
    }

    public LoginFlow getLoginHandler() {
        return loginHandler;
    }

    public BaseLoginActivity getLoginActivity() {
        return loginActivity;
    }

    /**
     * Null or finishing activities are ignored and the previous one is kept; with no session
     * nothing is stored.
     */
    public static void setLoginActivity(BaseLoginActivity activity) {
        if (hasSession()) {
            if (activity != null && !activity.isFinishing()) {
                currentSession.loginActivity = activity;
            }
        }
    }

    boolean isLastCancelLogin() {
        return lastCancelLogin;
    }

    static void setLastCancelLogin(boolean flag) {
        lastCancelLogin = flag;
    }

    LoginType getLoginTypeOrDefault() {
        return getLoginType();
    }

    UserInfo getUserInfo() {
        return userInfo;
    }
    void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    LoginCallBack getCallBack() {
        return callBack;
    }

    LoginView getAccountUi() {
        if (loginActivity instanceof LoginView) {
            return loginActivity;
        }
        return null;
    }

    /**
     * Prefers the session's activity, then any open login activity, then the top tracked activity;
     * returns null if that one is finishing or absent.
     */
    public static Activity getAvailableActivity() {
        if (hasSession() && currentSession.loginActivity != null && !currentSession.loginActivity.isFinishing()) {
            return currentSession.loginActivity;
        }
        BaseLoginActivity activity = resolveLoginActivity(null);
        if (activity != null) {
            return activity;
        }
        Activity top = ActivityTracker.getInstance().getActivity();
        return top != null && !top.isFinishing() ? top : null;
    }
}
