/*
 * Loads the platform configuration by reading an asset whose name comes from a resource string,
 * decrypting it with the app key, and converting the text to XJConfigParam. Any failure is
 * reported to the event tracker and the log and returns null, so callers must check for null.
 */
package com.calvira.sdk;

import android.content.Context;

import com.calvira.sdk.entity.XJConfigParam;
import com.calvira.sdk.entity.type.XJPlatformType;
import com.calvira.sdk.util.common.ConvertUtil;
import com.calvira.sdk.util.common.FileUtil;

public abstract class PlatformConfigLoader {
    private static final String TAG = "PlatformConfigLoader";

    public static XJConfigParam loadConfigParam(Context context, XJPlatformType platformType, String appKey) {
        XJConfigParam xJConfigParam = null;
        try {
            // Each step feeds the next, so an exception at any step lands in the catch and no
            // partial object is returned.
            xJConfigParam = ConvertUtil.dataSwitch(ConfigCipher.decrypt(FileUtil.getFromAssets(context, ResourceLoader.getInstance().getStringKey("baidu_config")), appKey), XJConfigParam.class);
        }
        catch (Exception exception) {
            EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_API, "taa" + "\u5f02\u5e38", "taa" + "\u5f02\u5e38", exception.getMessage());
            AppLogger.getDefault().infoFormat(TAG, "decryptXJConfigParam msg [{0}]", exception.getMessage());
            exception.printStackTrace();
            xJConfigParam = null;
        }
        return xJConfigParam;
    }
}
