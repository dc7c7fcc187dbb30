/*
 * Stand-in for com.quicksdk.notifier.LoginNotifier from the QuickSDK Android SDK
 * (a vendor jar no registry serves). Told the result of User.login.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String code, String message);
}
