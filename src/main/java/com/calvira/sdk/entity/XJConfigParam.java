package com.calvira.sdk.entity;

/**
 * The decrypted platform config asset: server address, system id, prefix and channel.
 */
public class XJConfigParam {
    public String apiUrl;
    public String systemId;
    public String perfix;
    public String introduction;
}
