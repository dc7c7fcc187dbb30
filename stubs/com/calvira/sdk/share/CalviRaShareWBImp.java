/*
 * Stand-in for com.calvira.sdk.share.CalviRaShareWBImp, the share adapter aar that shares to
 * Weibo through the Weibo SDK (not rebuilt here). It answers as CalviRaShareStandIn describes.
 */
package com.calvira.sdk.share;

public class CalviRaShareWBImp extends CalviRaShareStandIn {

    @Override
    protected String platformName() {
        return "Weibo";
    }
}
