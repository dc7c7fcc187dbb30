package com.calvira.sdk.callback;

/**
 * Result of a dialog or page action: an action code (e.g. "100") and its result object.
 */
public interface ActionCallBack {
    void onActionResult(String action, Object result);
}
