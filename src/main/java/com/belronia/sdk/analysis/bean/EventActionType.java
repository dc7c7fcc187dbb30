/*
 * Each constant carries the short lowercase text that getType returns, so EVENT_ACTION_TYPE_RESP
 * gives "response", while name() still returns the constant's own name.
 */
package com.belronia.sdk.analysis.bean;

public enum EventActionType {
    EVENT_ACTION_TYPE_API("api"),
    EVENT_ACTION_TYPE_RESP("response"),
    EVENT_ACTION_TYPE_SHOW("show"),
    EVENT_ACTION_TYPE_CLICK("click"),
    EVENT_ACTION_TYPE_CLOSE("close"),
    EVENT_ACTION_TYPE_REQUEST("request"),
    EVENT_ACTION_TYPE_CALLBACK("callback");

    private final String type;

    EventActionType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
