package com.calvira.sdk.callback;

/**
 * Lets the host take over after the user agrees to the privacy dialog.
 */
public interface PrivacyDialogCallBack {
    void onPrivacyDialogAgree();
}
