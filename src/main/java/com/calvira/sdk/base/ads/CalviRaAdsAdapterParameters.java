package com.calvira.sdk.base.ads;

import java.util.List;

/**
 * What an ad adapter is initialized with: the app credentials of the ad network and the ad units
 * configured for each ad type (the unit lists may stay null).
 */
public class CalviRaAdsAdapterParameters {
    public String adAppId;
    public String adAppKey;
    public List<AdParameter> rewardAdParameter;
    public List<AdParameter> bannerAdParameter;
    public List<AdParameter> interstitialAdParameter;

    /**
     * One configured ad unit, read from the config's JSON list.
     */
    public static class AdParameter {
        public String adUnitId;
    }
}
