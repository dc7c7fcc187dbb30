/*
 * Stand-in for com.calvira.sdk.share.CalviRaShareDYImp, the share adapter aar that shares to
 * Douyin through the Douyin OpenSDK (not rebuilt here). It answers as CalviRaShareStandIn describes.
 */
package com.calvira.sdk.share;

public class CalviRaShareDYImp extends CalviRaShareStandIn {

    @Override
    protected String platformName() {
        return "Douyin";
    }
}
