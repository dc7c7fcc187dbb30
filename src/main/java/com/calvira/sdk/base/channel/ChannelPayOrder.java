package com.calvira.sdk.base.channel;

/**
 * An order handed to the channel's pay.
 */
public class ChannelPayOrder {
    public String preOrderId;
    public String companyOrderNo;
    public String productId;
    public String productName;
    public double amount;
    public int count;
    public String extrasParams;
    public ChannelRoleInfo roleInfo;
}
