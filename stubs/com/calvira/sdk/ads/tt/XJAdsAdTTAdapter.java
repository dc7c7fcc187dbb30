/*
 * Stand-in for com.calvira.sdk.ads.tt.XJAdsAdTTAdapter, the ad adapter aar that wraps the TT
 * (ByteDance) ad SDK (not rebuilt here). TT is set up with an app id only, so any unit id loads.
 */
package com.calvira.sdk.ads.tt;

import com.calvira.sdk.ads.AdsAdapterStandIn;
import com.calvira.sdk.base.ads.XJAdType;

public class XJAdsAdTTAdapter extends AdsAdapterStandIn {

    @Override
    protected boolean hasUnit(XJAdType type, String adUnitId) {
        return true;
    }
}
