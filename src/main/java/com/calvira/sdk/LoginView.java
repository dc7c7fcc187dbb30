package com.calvira.sdk;

import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.http.request.login.RegisterRequest;

/**
 * What the login flow (LoginFlow) asks of the login page it runs on: start the login or register
 * request, open the post-login steps, and show results. BaseLoginActivity carries it out.
 */
public interface LoginView {

    /** Starts the login request page; false when it could not be started. */
    boolean startLoginLoading(UserInfo userInfo, boolean showLoadingAnim);

    /** Starts the register request page; false when it could not be started. */
    boolean startRegisterLoading(RegisterRequest registerRequest, boolean showLoadingAnim);

    /** Enables the page's submit buttons again; called before a request and when it returns. */
    void onRegisterCancelled();

    /** The user cancelled the running request. */
    void dismissRegister();

    /** The request failed; the page gets ready for another attempt. */
    void restartLogin();

    void showToast(String content);

    /** A message whose only answer is leaving the game. */
    void showDialogMessage(String message);

    /** Login refused (e.g. underage): the exit message follows shortly. */
    void showDelayedToast(String msg);

    /** The simulator notice: switch to another account or leave the game. */
    void showSimulatorTips(String message);

    void startCertification();

    void startBindPhone(boolean simulatorLimit);

    void showImmaturityTips(String message, String buttonText);

    void startOnlineHeartQr(String wechatQrUrl);

    /** A message with one action, e.g. entering an activation code and trying again. */
    void showDialogWithAction(String message, Runnable r);

    /** The server wants the remote-login code check for this account. */
    void handleRemoteLogin(UserInfo userInfo, String message);
}
