/*
 * Stand-in for com.quicksdk.BaseCallBack from the QuickSDK Android SDK (a vendor jar no registry
 * serves): the answer of a QuickSDK dialog such as Sdk.showPrivace.
 */
package com.quicksdk;

public interface BaseCallBack {
    void onSuccess(Object... args);

    void onFailed(Object... args);
}
