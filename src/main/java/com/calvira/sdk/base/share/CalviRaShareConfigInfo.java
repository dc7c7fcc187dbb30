package com.calvira.sdk.base.share;

/**
 * One entry of the config's share list: the platform it enables.
 */
public class CalviRaShareConfigInfo {
    /**
     * XJSharePlatform type, as a decimal string.
     */
    public String sharingPlatform;
}
