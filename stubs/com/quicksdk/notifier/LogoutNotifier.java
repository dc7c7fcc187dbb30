/*
 * Stand-in for com.quicksdk.notifier.LogoutNotifier from the QuickSDK Android SDK
 * (a vendor jar no registry serves). Told when the channel account logs out (asked by the
 * game or by the player in the channel).
 */
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
