/*
 * Outcome of a share: success, cancel, or an error as XJBaseException.
 */
package com.calvira.sdk.base.share;

import com.calvira.sdk.base.exception.XJBaseException;

public interface XJOnShareListener {
    void onShareSuc();

    void onShareCancel();

    void onShareError(XJBaseException e);
}
