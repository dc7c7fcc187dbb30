package com.calvira.sdk.http.response.channel;

/**
 * Pre-order the platform created for a channel pay.
 */
public class ChannelNativeOrderInfo {
    public String orderNo;
    public String id;
}
