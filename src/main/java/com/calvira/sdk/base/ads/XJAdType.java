/*
 * The three kinds of ad, one for each of the adapter's load and show pairs.
 */
package com.calvira.sdk.base.ads;

public enum XJAdType {
    AD_TYPE_REWARD_VIDEO,
    AD_TYPE_BANNER,
    AD_TYPE_INTERSTITIAL
}
