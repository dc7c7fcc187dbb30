/*
 * Picks one ad adapter from the remote config, creates it by class name, and routes load and show
 * requests for reward, banner and interstitial ads to it. setApplication must run before init.
 * init must create an adapter before loadAd or showAd do more than log a warning and report an ad
 * callback event. The shared singleton keeps the chosen adapter and its source type. Each reward
 * callback from a load goes to ComponentDispatcher, tagged with that source type and the requested
 * ad type.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.calvira.sdk.base.ads.AdSourceType;
import com.calvira.sdk.base.ads.ICalviRaAdsAdapter;
import com.calvira.sdk.base.ads.OnCalviRaAdsListener;
import com.calvira.sdk.base.ads.OnCalviRaAdsRewardListener;
import com.calvira.sdk.base.ads.XJAdPosition;
import com.calvira.sdk.base.ads.XJAdType;
import com.calvira.sdk.base.ads.XJRewardItem;
import com.calvira.sdk.base.ads.CalviRaAdsAdapterParameters;
import com.calvira.sdk.util.common.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class AdsManager extends BaseManager {

    /**
     * Set by setApplication and handed to the adapter in init; while it is null, init returns at
     * once.
     */
    private Application app;
    /**
     * Stays null until init finds an enabled source whose adapter class can be created; loadAd,
     * showAd and loadAdWithAdapter all check it first.
     */
    private ICalviRaAdsAdapter adsAdapter;
    /**
     * Read each time a reward arrives, not when the load starts, so a later init changes the tag
     * on rewards from loads already made.
     */
    private AdSourceType adSourceType;

    private AdsManager() {
    }

    /**
     * A source counts as on only for the exact string "100"; a null or any other status reads as
     * off, because "100".equals(null) is false.
     */
    private boolean isTtEnabled() {
        return "100".equals(SdkConfig.config.ttAdStatus);
    }

    private boolean isTopOnEnabled() {
        return "100".equals(SdkConfig.config.topOnStatus);
    }

    /**
     * Does nothing when init never set an adapter.
     */
    public void destroy() {
        if (adsAdapter != null) {
            adsAdapter.onDestroy();
        }
    }

    /**
     * Created eagerly when the class loads; the private constructor keeps other code from making
     * more instances.
     */
    private static final AdsManager INSTANCE = new AdsManager();


    public static AdsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns an empty list, never null, for a null or blank string.
     */
    private List parseAdParameters(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr) || jsonStr.trim().isEmpty()) {
            return new ArrayList<>();
        }
        // The string is trimmed before parsing and read as a JSON list of AdParameter entries.
        return ConvertUtil.fromJsonToList(jsonStr.trim(), CalviRaAdsAdapterParameters.AdParameter.class);
    }


    public void setApplication(Application app) {
        this.app = app;
    }

    /**
     * setApplication must come first, because without an application nothing is initialized. Any
     * exception, including a missing adapter class, is printed. After a failure, adsAdapter keeps
     * whatever it held. A missing unit string gives an empty unit list.
     */
    public void init(Context context) {
        if (app == null) {
            return;
        }
        try {

            CalviRaAdsAdapterParameters adsParameters = new CalviRaAdsAdapterParameters();

            // The TopOn branch fills the app id, the app key, and the reward, banner and
            // interstitial unit lists.
            if (isTopOnEnabled()) {
                AppLogger.getDefault().info("开始加载TopOn 广告");
                adsAdapter = (ICalviRaAdsAdapter) createInstance("com.calvira.sdk.ads.topon.XJAdsAdTopOnAdapter");
                adSourceType = AdSourceType.AD_SOURCE_TYPE_TOPON;
                // 获取相关参数并做一些必要的处理。
                adsParameters.adAppId = SdkConfig.config.topOnAppId;
                adsParameters.adAppKey = SdkConfig.config.topOnAppKey;
                adsParameters.rewardAdParameter = parseAdParameters(SdkConfig.config.topOnRewardedUnits);
                adsParameters.bannerAdParameter = parseAdParameters(SdkConfig.config.topOnBannerUnits);
                adsParameters.interstitialAdParameter = parseAdParameters(SdkConfig.config.topOnInterstitialUnits);
            }


            // Checked after TopOn, so with both flags on, the TT adapter and source type replace
            // TopOn's. Only adAppId is overwritten, and the TopOn key and unit lists stay in the
            // parameters.
            if (isTtEnabled()) {
                AppLogger.getDefault().info("开始加载TT 广告");
                adsAdapter = (ICalviRaAdsAdapter) createInstance("com.calvira.sdk.ads.tt.XJAdsAdTTAdapter");
                adSourceType = AdSourceType.AD_SOURCE_TYPE_TT;
                adsParameters.adAppId = SdkConfig.config.ttAdAppId;
            }

            // Runs for whichever adapter is held, including one kept from an earlier call when
            // neither flag is on now.
            if (adsAdapter != null) {
                adsAdapter.initialize(adsParameters, app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd(final Activity pActivity, final XJAdType type, String pAdUnitId, OnCalviRaAdsListener pAdsListener) {
        // Without an adapter the request is dropped: a warning is logged, an ad event with the
        // callback action and the step "registerAds" is reported, and the listener is never
        // called.
        if (adsAdapter == null) {
            AppLogger.getDefault().warn("XJ_ADS", "未正确引用广告aar");
            EventReporter.InstanceHolder.getInstance().trackAd(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "为正确引用广告aar", "registerAds", "");

            return;
        }
        loadAdWithAdapter(pActivity, type, pAdUnitId, pAdsListener);
    }


    /**
     * Shows an ad loaded earlier for the unit id; banners also take a position. Without an adapter
     * it logs and reports under "showAds", as loadAd does.
     */
    public void showAd(final Activity pActivity, final XJAdType type, String pAdUnitId, XJAdPosition position) {

        if (adsAdapter == null) {
            AppLogger.getDefault().warn("XJ_ADS", "未正确引用广告aar");
            EventReporter.InstanceHolder.getInstance().trackAd(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "为正确引用广告aar", "showAds", "");
            return;
        }

        // Only the three listed types reach the adapter; any other value does nothing.
        switch (type) {
            case AD_TYPE_REWARD_VIDEO:
                adsAdapter.showRewardedAd(pActivity, pAdUnitId);
                break;
            case AD_TYPE_BANNER:
                adsAdapter.showBannerAd(pActivity, pAdUnitId, position);
                break;
            case AD_TYPE_INTERSTITIAL:
                adsAdapter.showInterstitialAd(pActivity, pAdUnitId);
                break;
        }
    }

    /**
     * Public entry that skips the event report: with no adapter it returns silently, unlike
     * loadAd.
     */
    public void loadAdWithAdapter(final Activity pActivity, final XJAdType type, String pAdUnitId, OnCalviRaAdsListener pAdsListener) {
        if (adsAdapter == null) {
            return;
        }
        AppLogger.getDefault().info("XJ_ADS", "开始加载广告:" + type);
        switch (type) {
            case AD_TYPE_REWARD_VIDEO:
                // Each type passes the caller's listener for load events plus its own reward
                // listener. A reward of any type goes to ComponentDispatcher with the current
                // source type and the requested ad type.
                adsAdapter.loadRewardedAd(pActivity, pAdUnitId, pAdsListener, new OnCalviRaAdsRewardListener() {
                    @Override
                    public void onAdReward(XJRewardItem pUnionReward) {
                        ComponentDispatcher.getInstance().dispatch(adSourceType, type, pUnionReward);
                    }
                });

                break;
            case AD_TYPE_BANNER:
                adsAdapter.loadBannerAd(pActivity, pAdUnitId, pAdsListener, new OnCalviRaAdsRewardListener() {
                    @Override
                    public void onAdReward(XJRewardItem pUnionReward) {
                        ComponentDispatcher.getInstance().dispatch(adSourceType, type, pUnionReward);
                    }
                });
                break;
            case AD_TYPE_INTERSTITIAL:
                adsAdapter.loadInterstitialAd(pActivity, pAdUnitId, pAdsListener, new OnCalviRaAdsRewardListener() {
                    @Override
                    public void onAdReward(XJRewardItem pUnionReward) {
                        ComponentDispatcher.getInstance().dispatch(adSourceType, type, pUnionReward);
                    }
                });
                break;
        }
    }
}
