package com.calvira.sdk.callback;

/**
 * The game's callback for the permission dialog: called once the permissions are granted.
 */
public interface UserPermissionAuthCallBack {
    void onAuthSuccess();
}
