/*
 * Ends of an account switch: success brings the new UserInfo, failure a message, and cancel
 * nothing.
 */
package com.calvira.sdk.callback;

import com.calvira.sdk.entity.UserInfo;

/**
 * The game's account-switch callback.
 */
public interface SwitchAccountCallBack {
    void onSwitchAccountSuccess(UserInfo userInfo);

    void onSwitchAccountFail(String msg);

    void onSwitchAccountCancel();
}
