/*
 * Each constant maps to the short text that getType returns, so EVENT_SUB_TYPE_BALL gives "ball";
 * it is passed with an EventActionType to IAnalysis.onEvent.
 */
package com.belronia.sdk.analysis.bean;

public enum EventSubType {
    EVENT_SUB_TYPE_INIT("init"),
    EVENT_SUB_TYPE_ROLE("role"),
    EVENT_SUB_TYPE_AD("ad"),
    EVENT_SUB_TYPE_GAME("game"),
    EVENT_SUB_TYPE_LOGIN("login"),
    EVENT_SUB_TYPE_PAY("pay"),
    EVENT_SUB_TYPE_BALL("ball");

    private final String type;

    EventSubType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
