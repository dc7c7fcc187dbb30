/*
 * Contract for an ad network adapter. It is initialized with the network's credentials and
 * configured units, loads and shows rewarded, banner and interstitial ads by unit id, and is
 * released through onDestroy.
 */
package com.calvira.sdk.base.ads;

import android.app.Activity;
import android.app.Application;

/**
 * An ad network adapter; AdsManager loads the implementation by class name.
 */
public interface ICalviRaAdsAdapter {
    void initialize(CalviRaAdsAdapterParameters parameters, Application application);

    /**
     * Each load takes both the unit's listener and a separate reward listener.
     */
    void loadRewardedAd(Activity activity, String adUnitId, OnCalviRaAdsListener listener, OnCalviRaAdsRewardListener rewardListener);

    void loadBannerAd(Activity activity, String adUnitId, OnCalviRaAdsListener listener, OnCalviRaAdsRewardListener rewardListener);

    void loadInterstitialAd(Activity activity, String adUnitId, OnCalviRaAdsListener listener, OnCalviRaAdsRewardListener rewardListener);

    void showRewardedAd(Activity activity, String adUnitId);

    /**
     * Only banners take a screen position.
     */
    void showBannerAd(Activity activity, String adUnitId, XJAdPosition position);

    void showInterstitialAd(Activity activity, String adUnitId);

    void onDestroy();
}
