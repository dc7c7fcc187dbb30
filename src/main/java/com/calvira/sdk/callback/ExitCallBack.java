package com.calvira.sdk.callback;

/**
 * Called when the game should exit.
 */
public interface ExitCallBack {
    void onExit();
}
