package com.calvira.sdk.callback;

/**
 * Called when a dialog's back button closes it.
 */
public interface DialogReturnCallback {
    void onBack();
}
