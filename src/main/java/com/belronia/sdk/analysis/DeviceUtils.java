/*
 * Device probing helpers used by DeviceInfoHelper and LocationTracker: a permission check, a
 * network-type label and a MAC address lookup, plus debug logging gated by Config2.debug.
 * getMacAddress caches its result in the static macAddress. It moves through a chain of sources
 * (the Wi-Fi manager, the interface list, the wlan0 interface, the wlan0 address file read through
 * a shell command, then the eth0 address file) and stops at the first that yields a usable value.
 * Failures are swallowed and reported as 'unknown' values rather than thrown.
 */
package com.belronia.sdk.analysis;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

public abstract class DeviceUtils {

    /**
     * Returns false for a null context, a missing package manager or any exception, so callers
     * treat every failure as a permission that is not granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        boolean ok = false;
        try {
            int result = pm.checkPermission(permission, context.getPackageName());
            ok = result == PackageManager.PERMISSION_GRANTED;
        } catch (Exception ignore) {

        }
        return ok;
    }
    /**
     * Cache shared across calls. A cached empty or 'unknown' value repeats the whole lookup on the
     * next call; a cached value starting with 02:00:00 repeats only the interface-based stages.
     */
    public static String macAddress;
    public static String getMacAddress(Context context) {
        // First stage: ask WifiManager when ACCESS_WIFI_STATE is granted. A null returned by
        // getMacAddress is cached as null, which skips the later stages and makes the method
        // return null.
        if (macAddress == null || macAddress.trim().length() == 0 || macAddress.equals("unknown")) {
            String macAddress0 = "unknown";
            try {
                if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifi.getConnectionInfo();
                    if (info != null) {
                        macAddress0 = info.getMacAddress();
                    }
                } else {
                    Log.w("reyunsdk", "!!!MISSING permission [android.permission.ACCESS_WIFI_STATE]");
                }
            } catch (Exception exception) {

            }
            macAddress = macAddress0;
        }

        // Later stages run only when the value so far starts with 02:00:00 or is 'unknown'.
        if (macAddress != null && macAddress.trim().length() != 0 && (macAddress.startsWith("02:00:00") || macAddress.equals("unknown"))) {
            String macAddress0 = null;
            try {
                Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
                while (nifs.hasMoreElements()) {
                    NetworkInterface nif = nifs.nextElement();
                    if (nif != null) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes != null && macBytes.length != 0) {
                            StringBuilder res1 = new StringBuilder();
                            // Each byte becomes two uppercase hex digits plus a colon, and the
                            // trailing colon is removed; for example, bytes 0x0A and 0xFF give
                            // '0A:FF'.
                            for (byte b : macBytes) {
                                res1.append(String.format("%02X:", b));
                            }
                            if (res1.length() > 0) {
                                res1.deleteCharAt(res1.length() - 1);
                            }
                            String tmp = res1.toString();
                            // Only the wlan0 interface's address is kept; other interfaces are
                            // formatted and then discarded.
                            if (nif.getName().equals("wlan0")) {
                                macAddress0 = tmp;
                            }
                        }
                    }
                }
            } catch (Exception exception) {

            }
            if (macAddress0 != null && macAddress0.trim().length() != 0) {
                macAddress = macAddress0;
            } else {
                // Third stage: look up wlan0 directly. Here the colon goes before every byte but
                // the first, giving the same 'AA:BB' form; a null hardware address throws inside
                // the try and leaves macAddress0 null.
                try {
                    NetworkInterface nif = NetworkInterface.getByName("wlan0");
                    if (nif != null) {
                        byte[] macBytes = nif.getHardwareAddress();
                        StringBuilder res2 = new StringBuilder();
                        for (byte b : macBytes) {
                            res2.append(String.format(res2.length() == 0 ? "%02X" : ":%02X", b));
                        }
                        macAddress0 = res2.toString();
                    }
                } catch (Exception exception) {

                }
                if (macAddress0 != null && macAddress0.trim().length() != 0) {
                    macAddress = macAddress0;
                } else {
                    // Falls back to an empty value when the address file yields nothing
                    macAddress0 = "";
                    // Fourth stage: only the first line of the wlan0 address file is used,
                    // trimmed.
                    try {
                        Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
                        InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                        LineNumberReader input = new LineNumberReader(ir);
                        String line = "";
                        while (line != null) {
                            line = input.readLine();
                            if (line != null) {
                                macAddress0 = line.trim();
                                break;
                            }
                        }
                        input.close();
                        pp.destroy();
                    } catch (Exception ignored) {
                    }
                    if (macAddress0 != null && !"".equals(macAddress0)) {
                        macAddress = macAddress0;
                    } else {
                        // Last stage reads the whole eth0 address file, uppercases it and keeps
                        // the first 17 characters, the length of 'AA:BB:CC:DD:EE:FF'. A missing
                        // file or shorter content throws and caches 'unknown', so the next call
                        // retries from the first stage.
                        try {
                            char[] buf = new char[4096];
                            StringBuilder sb = new StringBuilder();
                            FileReader fr = new FileReader("/sys/class/net/eth0/address");
                            int line = fr.read(buf);
                            while (line >= 0) {
                                sb.append(buf, 0, line);
                                line = fr.read(buf);
                            }
                            macAddress0 = sb.toString();
                            fr.close();
                            macAddress = macAddress0.toUpperCase(Locale.getDefault()).substring(0, 17);
                        } catch (Exception ignored) {
                            macAddress = "unknown";
                        }
                    }
                }
            }
        }
        return macAddress;
    }

    /**
     * Returns 'WIFI' when the Wi-Fi network is available and connected. Only when mobile data is
     * connected does it consult the active network, giving 'WiFi', 'Mobile data', 'Other network'
     * or 'No network'. Any other case, a missing INTERNET permission or an exception yields
     * 'unknown'. The two spellings 'WIFI' and 'WiFi' come from different branches.
     */
    public static String getNetworkType(Context context) {
        try {
            if (hasPermission(context, "android.permission.INTERNET")) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if ((wifiNetworkInfo != null && wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected())) {
                    return "WIFI";
                } else if (mobNetworkInfo != null && mobNetworkInfo.isAvailable() && mobNetworkInfo.isConnected()) {
                    try {
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm == null) {
                            return "No network";
                        } else {
                            NetworkInfo ni = cm.getActiveNetworkInfo();
                            if (ni != null && ni.isConnectedOrConnecting()) {
                                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                                    return "WiFi";
                                } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                                    return "Mobile data";
                                } else {
                                    return "Other network";
                                }
                            } else {
                                return "No network";
                            }
                        }
                    } catch (Exception exception) {
                        return "Other network";
                    }
                } else {
                    return "unknown";
                }
            } else {
                if (Config2.debug) {
                    Log.w(" lost  permission", "lost----> " + "android.permission.INTERNET");
                }
                return "unknown";
            }
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Writes to logcat under the XJAnalysis tag only while Config2.debug is true.
     */
    public static void logDebug(String message){
        if(Config2.debug){
            Log.d("XJAnalysis",message);
        }
    }
}
