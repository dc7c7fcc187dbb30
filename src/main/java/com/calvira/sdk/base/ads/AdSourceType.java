package com.calvira.sdk.base.ads;

/**
 * Ad network that served an ad; AdsManager sets it when it picks the adapter.
 */
public enum AdSourceType {
    AD_SOURCE_TYPE_TOPON,
    AD_SOURCE_TYPE_TT
}
