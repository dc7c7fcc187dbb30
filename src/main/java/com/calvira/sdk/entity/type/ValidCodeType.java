package com.calvira.sdk.entity.type;

/**
 * What a verification code is for; ApiCalls picks the endpoint by it.
 */
public enum ValidCodeType {
    NORMAL,
    NEW,
    REMOTE,
    LOGIN_REG
}
