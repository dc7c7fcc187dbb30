package com.calvira.sdk.http.request;

/**
 * Share calls: the share code a new user came with, or the platform shared to.
 */
public class XJShareRequest {
    public String shareCode;
    public int shareType;
}
