package com.calvira.sdk.http.response.channel;

/**
 * Platform answer to an uploaded channel purchase.
 */
public class ChannelConsumeInfo {
    public int consumptionState;

    /**
     * 100: the platform has not consumed the purchase, so the client consumes it.
     */
    public boolean shouldConsume() {
        return consumptionState == 100;
    }
}
