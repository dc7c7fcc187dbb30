/*
 * Stand-in for com.bun.miitmdid.interfaces.IIdentifierListener from the MSA OAID SDK (miit_mdid,
 * a vendor aar no registry serves): told the ids MdidSdkHelper.InitSdk found.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
