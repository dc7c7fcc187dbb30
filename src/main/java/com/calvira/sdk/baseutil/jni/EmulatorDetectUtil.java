/*
 * Guesses whether the app runs on an emulator. It first matches known emulator markers in the
 * android.os.Build fields, and only if none match does it check whether the network operator is
 * named "android". A single match on any test makes the result true.
 */
package com.calvira.sdk.baseutil.jni;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Emulator detection from the build fields and the network operator, in plain Java.
 */
public class EmulatorDetectUtil {

    public static boolean isEmulator(Context context) {
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("emulator")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")) {
            return true;
        }
        // Reached only when no build field matched; a null TelephonyManager gives false.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // equalsIgnoreCase returns false for a null operator name, so a device without an operator
        // name counts as a real device.
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }
}
