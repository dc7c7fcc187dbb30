/*
 * Carries the fields of an activation report: time, message, OAID and system version. All four are
 * strings with setters only, and nothing in the class reads them.
 */
package com.calvira.sdk.http.request;

/**
 * Activation count report: one per SDK start on this device.
 */
public class ActivationNumRequest {
    private String time;
    private String message;
    private String oaid;
    private String systemversion;

    public void setTime(String time) {
        this.time = time;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setSystemversion(String systemversion) {
        this.systemversion = systemversion;
    }
}
