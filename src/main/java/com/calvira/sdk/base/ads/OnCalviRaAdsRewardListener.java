/*
 * Receives the reward of a watched ad, kept apart from the unit's other events.
 */
package com.calvira.sdk.base.ads;

public interface OnCalviRaAdsRewardListener {
    void onAdReward(XJRewardItem rewardItem);
}
