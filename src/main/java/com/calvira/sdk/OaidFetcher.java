package com.calvira.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.calvira.sdk.util.common.FileUtil;

/**
 * Reads the device's OAID through the MSA SDK: loads its native library (when named), hands it
 * the app's MSA certificate from the assets, then asks for the ids. The callback is answered once,
 * with "" when the SDK could not run.
 */
public class OaidFetcher {

    private final String assetFileName;
    private final String oaidLibraryString;

    public OaidFetcher(String assetFileName, String oaidLibraryString) {
        this.assetFileName = assetFileName;
        this.oaidLibraryString = oaidLibraryString;
    }

    public void fetch(Context context, final OaidCallback callback) {
        final boolean[] answered = {false};
        try {
            if (!TextUtils.isEmpty(oaidLibraryString)) {
                System.loadLibrary(oaidLibraryString);
            }
            String cert = TextUtils.isEmpty(assetFileName) ? "" : FileUtil.getFromAssets(context, assetFileName);
            MdidSdkHelper.InitCert(context, cert);
            MdidSdkHelper.InitSdk(context, false, new IIdentifierListener() {
                @Override
                public void onSupport(IdSupplier supplier) {
                    answered[0] = true;
                    if (supplier == null) {
                        callback.onResult("", false);
                    } else {
                        callback.onResult(supplier.getOAID(), supplier.isSupported());
                    }
                }
            });
        } catch (Throwable e) {
            AppLogger.getDefault().error("OaidFetcher", "获取OAID失败：" + e.getMessage());
        }
        if (!answered[0]) {
            callback.onResult("", false);
        }
    }
}
