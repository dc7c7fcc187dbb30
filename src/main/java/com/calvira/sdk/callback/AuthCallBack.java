package com.calvira.sdk.callback;

/**
 * The game's authorization callback. It also hears logouts, account cancellations and the
 * tracking events the SDK hands to the game (event name and JSON properties).
 */
public interface AuthCallBack {
    void onAuthSuccess();

    void onAuthFailed(String msg);

    void onLogout();

    void onCancellationAccount();

    void onTrackEvents(String event, String data);
}
