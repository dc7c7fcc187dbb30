package com.calvira.sdk.exception;

/**
 * A login refused for a reason the login pages handle themselves. The tests go by code, because
 * the error travels back from the loading page as error code, app code and message.
 */
public class AuthLoginException extends XJNetworkException {
    /** A failed request: the server answered with a code other than 100 (its code is the app code). */
    public static final int CODE_SERVER_REFUSED = 20002;
    public static final int CODE_REMOTE_LOGIN = 20004;
    public static final int CODE_ACTIVATION_CODE = 20005;
    /** The server's code for a minor, as certification answers it too. */
    public static final int APP_CODE_UNDERAGE = 105;

    public AuthLoginException(int errorCode, String msg) {
        super(errorCode, msg);
    }

    public static boolean isActivationCode(XJNetworkException e) {
        return e.getErrorCode() == CODE_ACTIVATION_CODE;
    }

    public static boolean isRemoteLogin(XJNetworkException e) {
        return e.getErrorCode() == CODE_REMOTE_LOGIN;
    }

    /**
     * The server refused the login because the user is a minor.
     */
    public static boolean isUnderage(XJNetworkException e) {
        return e.getErrorCode() == CODE_SERVER_REFUSED && e.getAppNetworkCode() == APP_CODE_UNDERAGE;
    }

    public static boolean isHandledFailure(XJNetworkException e) {
        return isActivationCode(e) || isRemoteLogin(e) || isUnderage(e);
    }
}
