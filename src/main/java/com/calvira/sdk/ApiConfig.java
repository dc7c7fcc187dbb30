package com.calvira.sdk;

/**
 * Where the platform server is, and the preference keys of the network layer. apiUrl comes from
 * the decrypted platform config (SdkConfig.initSdk); until then no request can be built.
 */
public abstract class ApiConfig {

    /** Root of the platform server, e.g. "https://host/sdk". */
    public static String apiUrl = "";

    /** Preference flag: the device activation has been reported once. */
    public static String deviceActiveKey = "xj_device_active";

    /**
     * apiUrl without a trailing slash, for building page addresses on the same server.
     */
    public static String getBaseUrl() {
        String url = apiUrl == null ? "" : apiUrl;
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
