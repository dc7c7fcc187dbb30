package com.calvira.sdk.base.channel;

/**
 * What the channel reports for a paid order.
 */
public class ChannelPayReceipt {
    public String purchaseToken;
    public String thirdOrderId;
    /**
     * The game-side order number the payment belongs to.
     */
    public String developerPayload;
    public String productId;
    public String purchaseData;
}
