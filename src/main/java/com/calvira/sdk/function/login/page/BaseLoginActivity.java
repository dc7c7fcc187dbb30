/*
 * Base for login pages that implements the LoginView callbacks a login flow uses to drive the
 * screen, mostly by starting other activities or dialogs. Login and registration both open
 * LoginLoadingActivity for a result under request code 20741. In onActivityResult, a result is
 * first offered to the current LoginSession's handler. The superclass and the handleActivityResult
 * hook run only if that handler does not consume it. onResume reattaches the session to this
 * activity. The account popup is created on first use and dismissed in onDestroy.
 */
package com.calvira.sdk.function.login.page;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.text.TextUtils;

import com.calvira.sdk.AppExitHelper;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.ButtonStateCallback;
import com.calvira.sdk.CharacterTipsDialog;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.LoginView;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.UiRouter;
import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.activity.OnlineHeartQrActivity;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.dialog.afterlogin.ImmaturityRemainingAvailableTipsActivity;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.function.certification.XJCertificationActivity;
import com.calvira.sdk.function.login.LoginManager;
import com.calvira.sdk.function.login.LoginSession;
import com.calvira.sdk.http.request.login.RegisterRequest;

public abstract class BaseLoginActivity extends BaseXJActivity implements LoginView {

    private String logTag = getClass().getSimpleName();
    private AccountPopup loginPageHelper;

    @Override
    public void onRegisterCancelled() {
        dismissRegisterFragments();
    }

    @Override
    public void startCertification() {
        Config config = SdkConfig.config;
        // canJump is false only when a config exists and its loginCertificationStatus equals
        // "100". A null config, or a status such as "0", gives true.
        boolean canJump = config == null || !"100".equals(config.loginCertificationStatus);

        XJCertificationActivity.start(this, canJump);
    }

    @Override
    public void showDialogMessage(String message) {
        UiRouter.confirmExit(this, message);
    }

    @Override
    public void showSimulatorTips(String message) {
        final CharacterTipsDialog dialog = CharacterTipsDialog.newInstance(message, "切换账号", "退出游戏");
        dialog.setListener(new CharacterTipsDialog.TipsListener() {
            @Override
            public void onSwitch() {
                // Back to the login page for another account; that login starts the chain anew.
                dialog.dismiss();
                restartLogin();
            }

            @Override
            public void onExit() {
                AppExitHelper.exit(BaseLoginActivity.this);
            }
        });
        dialog.showDialog(getFragmentManager());
    }

    @Override
    public void startBindPhone(boolean closeSelf) {
        XJBindPhoneActivity.startForResult(this, closeSelf);
    }

    @Override
    public void startOnlineHeartQr(String wechatQrUrl) {
        OnlineHeartQrActivity.start(this, wechatQrUrl);
    }

    /**
     * Runs from onResume, so a page returning to the foreground becomes the session's login
     * activity again. It does nothing when no session exists.
     */
    protected void attachSession() {
        if (LoginSession.hasSession()) {
            LoginSession.ensureLoginActivity(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.getDefault().debugFormat(logTag, " onActivityResult : requestCode [{0}],  resultCode [{1}]", requestCode, resultCode);

        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_API, "BaseLoginActivity的onActivityResult", "onActivityResult", " requestCode = " + requestCode + ",  resultCode = " + resultCode);
        // Short-circuits left to right: the handler is asked only when a session exists and
        // LoginSession treats the code as a login request. A true answer consumes the result, so
        // neither super nor handleActivityResult runs.
        if (LoginSession.hasSession() && LoginSession.isLoginRequestCode(requestCode) && LoginSession.getInstance().getLoginHandler().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Reads the field rather than getLoginPageHelper, so destroying a page never creates a
        // popup just to dismiss it.
        if (loginPageHelper != null) {
            loginPageHelper.dismiss();
        }
        refreshFragments();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachSession();
    }

    protected void dismissAccountPopup() {
        getLoginPageHelper().dismiss();
    }

    /**
     * Creates the popup on first use and reuses it afterwards. dismissAccountPopup and
     * showAccountDropDown both come through here, so whichever runs first creates it.
     */
    protected AccountPopup getLoginPageHelper() {
        if (this.loginPageHelper == null) {
            this.loginPageHelper = new AccountPopup(this);
        }
        return this.loginPageHelper;
    }

    protected void showAccountDropDown() {
        getLoginPageHelper().showDropDown();
    }

    @Override
    public boolean startLoginLoading(UserInfo userInfo, boolean showLoadingAnim) {
        // Always returns true because the work is handed to the loading page. Its outcome arrives
        // in onActivityResult under code 20741.
        startActivityForResult(LoginLoadingActivity.createLoginIntent(this, userInfo, showLoadingAnim), 20741);
        return true;
    }

    @Override
    public void dismissRegister() {
        onRegisterCancelled();
    }


    @Override
    public boolean startRegisterLoading(RegisterRequest registerRequest, boolean showLoadingAnim) {
        // Shares request code 20741 with login. The result's extra_loading_mode, which is 1 for
        // registration and 0 for login, tells the two apart.
        startActivityForResult(LoginLoadingActivity.createRegisterIntent(this, registerRequest, showLoadingAnim), 20741);
        return true;
    }

    @Override
    public void showImmaturityTips(String message, String buttonText) {
        ImmaturityRemainingAvailableTipsActivity.start(this, message, buttonText);
    }

    @Override
    public void showToast(String content) {
        // Drops empty messages and any message containing CancellationException, so cancelled
        // requests never show as toasts.
        if (!TextUtils.isEmpty(content) && !content.contains("CancellationException")) {
            ToastUtil.showToast(content, this);
        }
    }

    @Override
    public void showDialogWithAction(String message, Runnable r) {
        UiRouter.confirmAction(this, message, r);
    }

    @Override
    public void showDelayedToast(final String msg) {
        // Restarts every handler at once, then posts the exit confirmation to the decor view so it
        // appears 1000 ms later.
        LoginManager.getInstance().restartAll();
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                UiRouter.confirmExit(BaseLoginActivity.this, msg);
            }
        }, 1000);
    }

    @Override
    public void restartLogin() {
        // Restarts only the handler for the type last passed to LoginManager.signIn, or every
        // handler if no type has been set.
        LoginManager.getInstance().restartCurrent();
    }

    /**
     * Hook for subclasses. It runs after super, and only for results the session handler did not
     * consume.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Re-enables the register button on fragments tagged RegisterFragment or RegisterFragment2. A
     * tag with no fragment, or a fragment that does not implement ButtonStateCallback, is skipped.
     */
    private void dismissRegisterFragments() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        String[] tags = {"RegisterFragment", "RegisterFragment2"};
        for (String tag : tags) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment instanceof ButtonStateCallback) {
                ((ButtonStateCallback) fragment).enableRegisterButton();
            }
        }
    }

}
