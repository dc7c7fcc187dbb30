/*
 * Stand-in for com.calvira.sdk.ads.topon.XJAdsAdTopOnAdapter, the ad adapter aar that wraps the
 * TopOn ad SDK (not rebuilt here). TopOn knows the units the config lists for each ad type.
 */
package com.calvira.sdk.ads.topon;

import com.calvira.sdk.ads.AdsAdapterStandIn;
import com.calvira.sdk.base.ads.CalviRaAdsAdapterParameters;
import com.calvira.sdk.base.ads.XJAdType;

import java.util.List;

public class XJAdsAdTopOnAdapter extends AdsAdapterStandIn {

    @Override
    protected boolean hasUnit(XJAdType type, String adUnitId) {
        List<CalviRaAdsAdapterParameters.AdParameter> units;
        switch (type) {
            case AD_TYPE_REWARD_VIDEO:
                units = parameters.rewardAdParameter;
                break;
            case AD_TYPE_BANNER:
                units = parameters.bannerAdParameter;
                break;
            default:
                units = parameters.interstitialAdParameter;
                break;
        }
        if (units != null) {
            for (CalviRaAdsAdapterParameters.AdParameter unit : units) {
                if (adUnitId.equals(unit.adUnitId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
