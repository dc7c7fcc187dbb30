package com.calvira.sdk.util.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calvira.sdk.PrefHelper;

import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;

/**
 * Device and app identity. The virtual IMEI and the guid are made once and kept in preferences;
 * they read no device identifier.
 */
public class TelephoneUtil {

    private static final String KEY_VIRTUAL_IMEI = "virtual_imei";

    private static final String KEY_GUID_PREFIX = "guid_";

    /**
     * The Android API level.
     */
    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The pid of the app's main process (named after the package), or of this process when that
     * one is not listed.
     */
    public static int getProcessId(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (context.getPackageName().equals(process.processName)) {
                    return process.pid;
                }
            }
        }
        return android.os.Process.myPid();
    }

    /**
     * The app's label.
     */
    public static String getGameName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /**
     * The app's versionCode as text ("" when the package cannot be read).
     */
    public static String getGameVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A 15-digit stand-in for the IMEI, made at random on first use and kept.
     */
    public static String getVirtualIMEI(Context context) {
        PrefHelper prefs = PrefHelper.getInstance(context);
        String imei = prefs.getString(KEY_VIRTUAL_IMEI);
        if (TextUtils.isEmpty(imei)) {
            SecureRandom random = new SecureRandom();
            StringBuilder digits = new StringBuilder();
            digits.append(1 + random.nextInt(9));
            while (digits.length() < 15) {
                digits.append(random.nextInt(10));
            }
            imei = digits.toString();
            prefs.putString(KEY_VIRTUAL_IMEI, imei);
        }
        return imei;
    }

    /**
     * A random UUID for this install and game (appPid), made on first use and kept.
     */
    public static String getGuid(Context context, String appPid) {
        PrefHelper prefs = PrefHelper.getInstance(context);
        String key = KEY_GUID_PREFIX + appPid;
        String guid = prefs.getString(key);
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            prefs.putString(key, guid);
        }
        return guid;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * The Wi-Fi MAC address the system reports ("" when Wi-Fi cannot be read).
     */
    @SuppressLint("HardwareIds")
    public static String getLocalMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The device IMEI when READ_PHONE_STATE is granted and the system gives it out; otherwise the
     * virtual IMEI.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMEI(Context context) {
        String imei = null;
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
                }
            } catch (SecurityException e) {
                imei = null;
            }
        }
        return TextUtils.isEmpty(imei) ? getVirtualIMEI(context) : imei;
    }
}
