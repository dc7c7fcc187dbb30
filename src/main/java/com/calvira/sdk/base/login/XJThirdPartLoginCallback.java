/*
 * The four outcomes of a third-party sign-in; onSuccess and onBindSuc both hand over the user.
 */
package com.calvira.sdk.base.login;

import com.calvira.sdk.base.exception.XJBaseException;

/**
 * Result of a third-party sign-in.
 */
public interface XJThirdPartLoginCallback {
    void onSuccess(XJUserInfo userInfo);

    void onBindSuc(XJUserInfo userInfo);

    void onFailure(XJBaseException e);

    void onCancel();
}
