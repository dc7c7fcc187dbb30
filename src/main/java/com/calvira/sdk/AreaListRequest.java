package com.calvira.sdk;

/**
 * The request of the platform calls that need nothing but the caller's session (config, pay page,
 * area codes, heartbeats).
 */
public class AreaListRequest {
}
