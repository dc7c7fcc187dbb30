/*
 * Reads the QuickSDK settings from two sources: the product code and key come from app string
 * resources looked up by name at runtime, and the channel id and ProductNameModel come from the
 * QuickSDK extras config. Lookups return "" or 0 rather than throwing. ProductNameModel is cached
 * in a static field that the init delegate refreshes after Sdk init succeeds, so reads made before
 * then return 0.
 */
package com.calvira.sdk.channel.quicksdk;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.Extend;

/** QuickSDK 渠道配置（resources + Extend extras）。 */
final class QuickSdkConfig {

    private static final String TAG = "QuickSdkConfig";

    private static final String PRODUCT_CODE_RESOURCE = "quicksdk_product_code";
    private static final String PRODUCT_KEY_RESOURCE = "quicksdk_product_key";
    private static final String EXTRAS_XJ_CHANNEL_ID = "xj_channel";
    private static final String EXTRAS_PRODUCT_NAME_MODEL = "ProductNameModel";

    /**
     * Volatile so a value written on the init callback thread is visible to any reader; it stays 0
     * until refreshProductNameModel has run.
     */
    private static volatile int sProductNameModel;

    private QuickSdkConfig() {
    }

    /** 调用 Sdk.init 后读取并刷新（默认 0）。 */
    public static void refreshProductNameModel() {
        try {
            String value = Extend.getInstance().getExtrasConfig(EXTRAS_PRODUCT_NAME_MODEL);
            if (!TextUtils.isEmpty(value)) {
                // The value is trimmed before parsing, so " 2 " gives 2; a non-numeric value such
                // as "abc" throws NumberFormatException, which the catch below turns into 0.
                sProductNameModel = Integer.parseInt(value.trim());
            } else {
                sProductNameModel = 0;
            }
            Log.i(TAG, "ProductNameModel=" + sProductNameModel);
        } catch (Exception e) {
            sProductNameModel = 0;
            Log.w(TAG, "refresh ProductNameModel failed: " + e.getMessage());
        }
    }

    public static int getProductNameModel() {
        return sProductNameModel;
    }

    public static String resolveChannelId() {
        try {
            String value = Extend.getInstance().getExtrasConfig(EXTRAS_XJ_CHANNEL_ID);
            // A null or empty value becomes ""; anything else is returned trimmed.
            return TextUtils.isEmpty(value) ? "" : value.trim();
        } catch (Exception e) {
            Log.w(TAG, "resolveChannelId failed: " + e.getMessage());
            return "";
        }
    }

    public static String resolveProductCode(Context context) {
        return readStringResource(context, PRODUCT_CODE_RESOURCE);
    }

    public static String resolveProductKey(Context context) {
        return readStringResource(context, PRODUCT_KEY_RESOURCE);
    }

    private static String readStringResource(Context context, String name) {
        if (context == null) {
            return "";
        }
        Resources resources = context.getResources();
        // Looking the name up at runtime means the resource need not exist when this code is
        // compiled; getIdentifier returns 0 when there is no such string, which maps to "".
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }
}
