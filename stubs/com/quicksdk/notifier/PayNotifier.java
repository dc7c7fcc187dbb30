/*
 * Stand-in for com.quicksdk.notifier.PayNotifier from the QuickSDK Android SDK
 * (a vendor jar no registry serves). Told the result of Payment.pay.
 */
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams);

    void onCancel(String cpOrderId);

    void onFailed(String cpOrderId, String message, String trace);
}
