/*
 * Holds the fields of a device activation report, each filled through a setter, with no getters in
 * this class. Every field is a string that stays null until set, and time is kept as text, not as
 * a number.
 */
package com.calvira.sdk.http.request;

/**
 * Device activation report, sent until it succeeds once on this device.
 */
public class DeviceActiveRequest {
    private String time;
    private String message;
    private String oaid;
    private String gameName;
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

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setSystemversion(String systemversion) {
        this.systemversion = systemversion;
    }
}
