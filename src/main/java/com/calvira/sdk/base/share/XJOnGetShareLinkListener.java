/*
 * Answer to a request for a share link: the address, or a failure message.
 */
package com.calvira.sdk.base.share;

public interface XJOnGetShareLinkListener {
    void onGetShareUrlSuc(String url);

    void onGetShareUrlFail(String msg);
}
