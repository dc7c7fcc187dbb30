/*
 * Stand-in for com.quicksdk.notifier.InitNotifier from the QuickSDK Android SDK
 * (a vendor jar no registry serves). Told the result of Sdk.init.
 */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
