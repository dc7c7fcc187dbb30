/*
 * Device and app attributes held as plain strings, including numeric ones such as fps, so each
 * field stays null until set and is not validated here.
 */
package com.belronia.sdk.analysis.bean;

public final class DeviceInfo {
    public String deviceId;
    public String adid;
    public String gamePid;
    public String channel;
    public String systemId;
    public String gameVersion;
    public String appVersionName;
    public String timeZone;
    public String networkType;
    public String geoInfo;
    public String buildSdkVersion;
    public String mac;
    public String carrier;
    public String ua;
    public String packageName;
    public String sdkVersionName;
    public String fps;
    public String machineType;
}
