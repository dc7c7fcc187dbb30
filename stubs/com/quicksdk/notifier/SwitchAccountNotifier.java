/*
 * Stand-in for com.quicksdk.notifier.SwitchAccountNotifier from the QuickSDK Android SDK
 * (a vendor jar no registry serves). Told when the player switches account in the channel.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String code, String message);
}
