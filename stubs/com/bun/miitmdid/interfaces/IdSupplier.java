/*
 * Stand-in for com.bun.miitmdid.interfaces.IdSupplier from the MSA OAID SDK (miit_mdid, a vendor
 * aar no registry serves): the ids MdidSdkHelper.InitSdk found for this device.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    /** Whether the device offers an OAID at all. */
    boolean isSupported();

    /** The device's OAID, "" when it offers none. */
    String getOAID();
}
