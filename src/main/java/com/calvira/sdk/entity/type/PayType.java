package com.calvira.sdk.entity.type;

/**
 * Pay channels of the pay page; the int is the payType sent with the order.
 */
public enum PayType {
    DEFAULT(0),
    WX(1),
    ALIPAY(2),
    PP(3),
    MY_CARD(4);

    private final int payType;

    PayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }
}
