package com.calvira.sdk;

/**
 * The result of an OAID fetch: the OAID ("" when none) and whether the device offers one.
 */
public interface OaidCallback {
    void onResult(String oaid, boolean isEnable);
}
