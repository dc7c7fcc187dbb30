package com.calvira.sdk.base.ads;

/**
 * The reward an ad network grants when an ad has been watched.
 */
public class XJRewardItem {
    /**
     * The ad unit whose ad earned the reward.
     */
    public String adUnitId;

    public XJRewardItem(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
