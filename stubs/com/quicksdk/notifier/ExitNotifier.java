/*
 * Stand-in for com.quicksdk.notifier.ExitNotifier from the QuickSDK Android SDK
 * (a vendor jar no registry serves). Told the result of Sdk.exit.
 */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
