/*
 * Values handed to IAnalysis.onInitDeviceInfo, including the analytics server's apiUrl and an
 * EncryptionType of DES3 or NO_ENCRYPTION.
 */
package com.belronia.sdk.analysis.bean;

public final class CalviRaInitParam {
    public String apiUrl;
    public String deviceId;
    public String adId;
    public String appId;
    public String channelId;
    public String systemId;
    public String gameVersion;
    public String appVersionName;
    public EncryptionType encryptionType;
}
