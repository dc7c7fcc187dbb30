/*
 * Stand-in for com.bun.miitmdid.core.InfoCode from the MSA OAID SDK (miit_mdid, a vendor aar no
 * registry serves): the answers of MdidSdkHelper.InitSdk.
 */
package com.bun.miitmdid.core;

public final class InfoCode {

    /** The listener was answered before InitSdk returned. */
    public static final int INIT_INFO_RESULT_OK = 1008610;
    /** The device's maker offers no OAID; the listener was answered with an empty one. */
    public static final int INIT_ERROR_MANUFACTURER_NOSUPPORT = 1008611;
    /** No valid certificate for this app was given to InitCert; the listener is not answered. */
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    private InfoCode() {
    }
}
