package com.calvira.sdk;

/**
 * The answer to a permission request made through PermissionHelper.
 */
public interface OnJoinResultListener {
    /**
     * @param granted whether every requested permission was granted
     */
    void onResult(boolean granted);
}
