package com.calvira.sdk.output;

/**
 * Told the device's OAID ("" when the device offers none).
 */
public interface OnXJGetOAIResultListener {
    void onGetODIDResult(String oaid);
}
