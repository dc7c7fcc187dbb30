package com.calvira.sdk.manager;

/**
 * Holder of the SDK's shared dialog state. XJGame touches it on a network failure during login.
 */
public class DialogManager {

    private static final DialogManager INSTANCE = new DialogManager();

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return INSTANCE;
    }
}
