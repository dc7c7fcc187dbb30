package com.calvira.sdk.base.ads;

/**
 * Where a banner is placed on the screen.
 */
public enum XJAdPosition {
    AD_POSITION_TOP,
    AD_POSITION_BOTTOM
}
