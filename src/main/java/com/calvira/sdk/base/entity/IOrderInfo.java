package com.calvira.sdk.base.entity;

/**
 * An order as analytics reports it.
 */
public interface IOrderInfo {
    String getCompanyOrderId();

    String getPrice();

    String getUserNo();
}
