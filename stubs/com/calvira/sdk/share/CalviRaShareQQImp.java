/*
 * Stand-in for com.calvira.sdk.share.CalviRaShareQQImp, the share adapter aar that shares to
 * QQ through the Tencent QQ SDK (not rebuilt here). It answers as CalviRaShareStandIn describes.
 */
package com.calvira.sdk.share;

public class CalviRaShareQQImp extends CalviRaShareStandIn {

    @Override
    protected String platformName() {
        return "QQ";
    }
}
