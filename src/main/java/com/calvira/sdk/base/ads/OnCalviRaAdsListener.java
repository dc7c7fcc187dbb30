package com.calvira.sdk.base.ads;

/**
 * The game's listener for one ad unit, called by the ad adapter.
 */
public interface OnCalviRaAdsListener {
    void onAdLoaded(String adUnitId);

    void onAdLoadFailed(String adUnitId, String msg);

    void onAdShow(String adUnitId);

    void onAdClose(String adUnitId);

    /**
     * A rewarded ad was watched to the end and earned its reward.
     */
    void onAdReward(XJRewardItem rewardItem);
}
