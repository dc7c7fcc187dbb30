package com.calvira.sdk.entity;

/**
 * Answer of the remote-login check: isRemoteLogin is "100" when the login comes from an unusual place.
 */
public class RemoteLogin {
    public String isRemoteLogin;
}
