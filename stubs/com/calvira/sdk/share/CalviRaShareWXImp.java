/*
 * Stand-in for com.calvira.sdk.share.CalviRaShareWXImp, the share adapter aar that shares to
 * WeChat through the WeChat OpenSDK (not rebuilt here). It answers as CalviRaShareStandIn describes.
 */
package com.calvira.sdk.share;

public class CalviRaShareWXImp extends CalviRaShareStandIn {

    @Override
    protected String platformName() {
        return "WeChat";
    }
}
