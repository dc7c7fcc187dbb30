/*
 * Static entry points for the SDK login flow: starting login, logging out or clearing the session,
 * passing on activity results, and reopening login screens when the app returns from the
 * background. startLogin checks the callback, may stop at an SDK update dialog, creates the
 * LoginSession with the callback and launches LoginHomeActivity with argument 0. restoreLogin
 * either resumes the post-login flow or relaunches the home page with argument 1. State is shared
 * through LoginSession and SdkConfig.config, and each step reports to EventReporter.
 */
package com.calvira.sdk.function.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calvira.sdk.callback.LoginCallBack;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.exception.AuthLoginException;
import com.calvira.sdk.UpdateDialog;
import com.calvira.sdk.function.login.page.BaseLoginActivity;
import com.calvira.sdk.TapUpdateDialog;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.AuthManager;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.LoginStore;
import com.calvira.sdk.ChannelManager;
import com.calvira.sdk.ComponentDispatcher;
import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.SdkConfig;

public abstract class AuthFacade {
    
    // Also the target of the analytics events sent from here, so its value stays.
    private static String TAG = "a";
    
    // 开始登录，发布接口
    public static void startLogin(Activity activity, LoginCallBack callBack) {

        // The funnel event is sent before any check, so calls that later throw or stop at an
        // update dialog are still recorded.
        EventReporter.InstanceHolder.getInstance().startLoginFunnel(
                "startLogin",
                EventReporter.ActionType.ACTION_TYPE_API,
                "登录流程路由-进入startLogin", "login_route_start",
                "activity = " + activity + " , callBack = " + callBack
        );
        //首先判空
        if (callBack == null) {
            AppLogger.getDefault().error("startLogin: LoginCallBack 不能为空");
            // A null callback is logged and then thrown as AuthLoginException with code 20006
            // instead of being returned from quietly.
            throw new AuthLoginException(20006, "LoginCallBack 回调为空");
        }
        //核对sdk版本号
        if (!checkSdkVersion(activity)) {
            // When an update dialog was shown, login stops here and the callback is not called.
            return;
        }
        // The session is created before LoginHomeActivity starts; its last login type and cancel
        // flag are used here only as details for the event.
        LoginSession loginRecord = getLoginRecord(callBack);
        EventReporter.InstanceHolder.getInstance().trackLogin(
                EventReporter.ActionType.ACTION_TYPE_API,
                "登录流程路由-启动登录首页", "login_route_home",
                "lastLoginType = " + loginRecord.getLoginTypeOrDefault()
                        + " , lastIsCancelLogin = " + loginRecord.isLastCancelLogin()
        );
        activity.startActivity(LoginHomeActivity.createIntent(activity, 0));
    }
    
    /**
     * Runs the same cleanup steps as the start of logout, but without the log line, the adapter
     * report or the app callback.
     */
    public static void clearSession() {
        //重置上次登录状态
        resetLastLogin();
        //将登录类型刷新
        setLoginType(LoginType.AUTO);
        //清空当前用户
        UserSession.clearUser();
        //销毁登录Activity
        ActivityTracker.getInstance().finishAll();
        //删除缓存的数据
        LoginStore.getInstance().clear();
    }
    
    // 将下次登录设置为重新登录
    public static void resetLastLogin() {
        LoginSession.setLastCancelLogin(true);
    }
    
    // 检查是否需要弹出sdk更新弹窗，需要时返回 false
    private static boolean checkSdkVersion(Activity activity) {
        Config config = SdkConfig.config;
        if (config == null) {
            // With no config loaded, no update check is made and login goes on.
            return true;
        }
        // 处理sdk更新逻辑
        if (!TextUtils.isEmpty(config.sdkVersionStatus) && "100".equals(SdkConfig.config.sdkVersionStatus)
                && !TextUtils.isEmpty(SdkConfig.config.sdkVersionUrl)) {
            //更新sdk弹窗
            UpdateDialog.newInstance().showDialog(activity.getFragmentManager());
            // The full update dialog needs status "100" and a non-empty URL; with status "100" but
            // no URL, the tap check below still runs.
            return false;
        }
        //sdktap更新弹窗
        if ("100".equals(SdkConfig.config.sdkVersionTapStatus)) {
            //更新sdktap弹窗
            TapUpdateDialog.newInstance().showDialog(activity.getFragmentManager());
            // The tap update needs only its status to equal "100"; no URL is checked.
            return false;
        }
        return true;
    }
    
    // 退出登录接口
    public static void logout() {
        //重置上次登录状态
        resetLastLogin();
        //将登录类型刷新
        setLoginType(LoginType.AUTO);
        //清空当前用户
        UserSession.clearUser();
        //销毁登录Activity
        ActivityTracker.getInstance().finishAll();
        //删除缓存的数据
        LoginStore.getInstance().clear();

        AppLogger.getDefault().info(" 调用退出登录接口 ");
        // The adapters hear of the logout only after the local session and cached data are cleared.
        ComponentDispatcher.getInstance().reportLogout();

        // The app callback and its event run only when an auth callback is registered; without
        // one, the logout still finishes locally.
        if (AuthManager.getInstance().getAuthCallBack() != null) {
            AuthManager.getInstance().getAuthCallBack().onLogout();
            
            EventReporter.InstanceHolder.getInstance().trackEventWithTarget(TAG,
                    EventReporter.ActionType.ACTION_TYPE_CALLBACK,
                    "回调cp退出登录成功", "login_logout",
                    ""
            );
        }
    }

    // 获取登录会话对象
    public static LoginSession getLoginRecord(LoginCallBack callBack) {
        return LoginSession.create(callBack);
    }

    // 设置登录类型
    public static void setLoginType(LoginType loginType) {
        LoginSession.setLoginType(loginType);
    }

    // 处理 Activity 回调
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes that LoginSession treats as post-login are handled, and only while a
        // session exists; false tells the caller to handle the result itself.
        if (LoginSession.hasSession() && LoginSession.isPostLoginRequestCode(requestCode)) {
            return LoginSession.getInstance().getLoginHandler().handleActivityResult(requestCode, resultCode, data);
        }
        // 如果当前不存在登录会话，则不需要处理，直接返回 false
        return false;
    }

    /**
     * 从后台恢复时重新拉起登录界面。
     */
    public static void restoreLogin(Activity current) {
        // Does nothing for a null activity or when no session exists.
        if (current == null || !LoginSession.hasSession()) {
            return;
        }

        LoginSession session = LoginSession.currentSession;
        LoginFlow flow = session.getLoginHandler();
        // Stored user info means the login step itself finished, so the post-login UI is restored
        // instead of the login home page.
        if (session.getUserInfo() != null) {
            restorePostLoginUi(current, session, flow);
            return;
        }

        restoreLoginHome(current, session);
    }

    private static void restorePostLoginUi(Activity current, LoginSession session, LoginFlow flow) {
        // When the flow already has a pending page, only the stored activity reference is
        // refreshed; if it resolves to null, the old reference stays.
        if (flow.hasPendingActivity()) {
            // 流程已有待处理页面，只更新 Session 里的 Activity 引用。
            BaseLoginActivity loginActivity = LoginSession.resolveLoginActivity(session.getLoginActivity());
            if (loginActivity != null) {
                LoginSession.setLoginActivity(loginActivity);
            }
            return;
        }

        AppLogger.getDefault().info("AuthFacade", "restore post-login ui, postStep = " + flow.getPostStep());
        EventReporter.InstanceHolder.getInstance().trackLogin(
                EventReporter.ActionType.ACTION_TYPE_SHOW,
                "后台恢复post-login页", "login_restore_post",
                "postStep = " + flow.getPostStep()
        );

        // 补一次当前前台的登录 Activity 引用，成功后继续 post-login 流程。
        if (LoginSession.ensureLoginActivity(current) != null) {
            // The post-login flow goes on only when a login activity reference could be secured
            // for the current activity.
            flow.runPostLogin();
        }
    }

    private static void restoreLoginHome(Activity current, LoginSession session) {
        // An open login container only needs its stored reference refreshed, with the same null
        // rule as the post-login branch.
        if (LoginFlow.hasLoginActivityOpen()) {
            // 登录容器还开着，只需要更新保存的引用。
            BaseLoginActivity loginActivity = LoginSession.resolveLoginActivity(session.getLoginActivity());
            if (loginActivity != null) {
                LoginSession.setLoginActivity(loginActivity);
            }
            return;
        }

        // This check comes after the open-container test, so it only stops a relaunch when no
        // login container is open.
        if (ChannelManager.getInstance().isChannelLoginInProgress()) {
            AppLogger.getDefault().info("AuthFacade", "整包渠道登录中，跳过恢复 LoginHomeActivity");
            return;
        }

        // The relaunch passes 1 to createIntent, where startLogin passes 0.
        AppLogger.getDefault().info("AuthFacade", "restore LoginHomeActivity");
        EventReporter.InstanceHolder.getInstance().trackLogin(
                EventReporter.ActionType.ACTION_TYPE_SHOW,
                "后台恢复登录首页", "login_restore_home",
                ""
        );
        // 重新拉起登录首页
        current.startActivity(LoginHomeActivity.createIntent(current, 1));
    }
}
