/*
 * Shared part of the stand-ins for the ad adapter aars (XJAdsAdTopOnAdapter, XJAdsAdTTAdapter),
 * which wrap third-party ad networks that are not rebuilt here. An ad loads for a unit id once the
 * adapter has an app id, "shows" when asked, and a rewarded video grants its reward for that unit.
 */
package com.calvira.sdk.ads;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.calvira.sdk.base.ads.CalviRaAdsAdapterParameters;
import com.calvira.sdk.base.ads.ICalviRaAdsAdapter;
import com.calvira.sdk.base.ads.OnCalviRaAdsListener;
import com.calvira.sdk.base.ads.OnCalviRaAdsRewardListener;
import com.calvira.sdk.base.ads.XJAdPosition;
import com.calvira.sdk.base.ads.XJAdType;
import com.calvira.sdk.base.ads.XJRewardItem;

import java.util.HashMap;
import java.util.Map;

public abstract class AdsAdapterStandIn implements ICalviRaAdsAdapter {
    protected CalviRaAdsAdapterParameters parameters;
    /**
     * Loaded ads that have not been shown yet, by unit id.
     */
    private final Map<String, LoadedAd> loadedAds = new HashMap<>();

    private static class LoadedAd {
        final XJAdType type;
        final OnCalviRaAdsListener listener;
        final OnCalviRaAdsRewardListener rewardListener;

        LoadedAd(XJAdType type, OnCalviRaAdsListener listener, OnCalviRaAdsRewardListener rewardListener) {
            this.type = type;
            this.listener = listener;
            this.rewardListener = rewardListener;
        }
    }

    /**
     * Whether the ad network knows this unit for this ad type.
     */
    protected abstract boolean hasUnit(XJAdType type, String adUnitId);

    @Override
    public void initialize(CalviRaAdsAdapterParameters parameters, Application application) {
        this.parameters = parameters;
    }

    @Override
    public void loadRewardedAd(Activity activity, String adUnitId, OnCalviRaAdsListener listener, OnCalviRaAdsRewardListener rewardListener) {
        load(XJAdType.AD_TYPE_REWARD_VIDEO, adUnitId, listener, rewardListener);
    }

    @Override
    public void loadBannerAd(Activity activity, String adUnitId, OnCalviRaAdsListener listener, OnCalviRaAdsRewardListener rewardListener) {
        load(XJAdType.AD_TYPE_BANNER, adUnitId, listener, rewardListener);
    }

    @Override
    public void loadInterstitialAd(Activity activity, String adUnitId, OnCalviRaAdsListener listener, OnCalviRaAdsRewardListener rewardListener) {
        load(XJAdType.AD_TYPE_INTERSTITIAL, adUnitId, listener, rewardListener);
    }

    private void load(XJAdType type, String adUnitId, OnCalviRaAdsListener listener, OnCalviRaAdsRewardListener rewardListener) {
        String error = null;
        if (parameters == null || TextUtils.isEmpty(parameters.adAppId)) {
            error = "ad network not initialized: no app id";
        } else if (TextUtils.isEmpty(adUnitId) || !hasUnit(type, adUnitId)) {
            error = "unknown " + type + " unit: " + adUnitId;
        }
        if (error != null) {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, error);
            }
            return;
        }
        loadedAds.put(adUnitId, new LoadedAd(type, listener, rewardListener));
        if (listener != null) {
            listener.onAdLoaded(adUnitId);
        }
    }

    /**
     * A rewarded video shows, is watched to the end, rewards for its unit (to the SDK's reward
     * listener and to the game's listener) and closes; it must be loaded again before the next show.
     */
    @Override
    public void showRewardedAd(Activity activity, String adUnitId) {
        LoadedAd ad = take(XJAdType.AD_TYPE_REWARD_VIDEO, adUnitId, true);
        if (ad == null) {
            return;
        }
        if (ad.listener != null) {
            ad.listener.onAdShow(adUnitId);
        }
        XJRewardItem reward = new XJRewardItem(adUnitId);
        if (ad.rewardListener != null) {
            ad.rewardListener.onAdReward(reward);
        }
        if (ad.listener != null) {
            ad.listener.onAdReward(reward);
        }
        if (ad.listener != null) {
            ad.listener.onAdClose(adUnitId);
        }
    }

    /**
     * A banner stays loaded and shows at the given position until the adapter is destroyed.
     */
    @Override
    public void showBannerAd(Activity activity, String adUnitId, XJAdPosition position) {
        LoadedAd ad = take(XJAdType.AD_TYPE_BANNER, adUnitId, false);
        if (ad != null && ad.listener != null) {
            ad.listener.onAdShow(adUnitId);
        }
    }

    @Override
    public void showInterstitialAd(Activity activity, String adUnitId) {
        LoadedAd ad = take(XJAdType.AD_TYPE_INTERSTITIAL, adUnitId, true);
        if (ad != null && ad.listener != null) {
            ad.listener.onAdShow(adUnitId);
            ad.listener.onAdClose(adUnitId);
        }
    }

    /**
     * The loaded ad of this type for the unit, or null when none is ready (nothing is shown then).
     */
    private LoadedAd take(XJAdType type, String adUnitId, boolean remove) {
        LoadedAd ad = loadedAds.get(adUnitId);
        if (ad == null || ad.type != type) {
            return null;
        }
        if (remove) {
            loadedAds.remove(adUnitId);
        }
        return ad;
    }

    @Override
    public void onDestroy() {
        loadedAds.clear();
    }
}
