/*
 * Collects device, app and network details into the shared static DeviceInfo. It saves them as
 * JSON under device_info in XJ_TRACKING, where AnalysisManagerImpl.onAppCreate reloads them, and
 * flattens them into the parameter map sent to the server. initDeviceInfo copies the init
 * parameters, may replace Config2.apiUrl, and gathers time zone, network type, location, MAC,
 * carrier and user agent. toParamMap then reads those fields together with the user fields set by
 * setUserInfo, and expects deviceInfo to be non-null.
 */
package com.belronia.sdk.analysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.belronia.sdk.analysis.bean.DeviceInfo;
import com.belronia.sdk.analysis.bean.CalviRaInitParam;

import java.util.HashMap;
import java.util.TimeZone;

public abstract class DeviceInfoHelper {
    public static DeviceInfo deviceInfo;
    public static String loginName = "";
    public static String userNo = "";

    public static void initDeviceInfo(Context context, CalviRaInitParam initParam) {
        // An object already loaded from preferences is kept, so fields not overwritten below
        // (gameVersion or appVersionName when the param leaves them empty, fps, machineType) keep
        // their saved values.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        // An empty apiUrl leaves the configured endpoint in place.
        if (!TextUtils.isEmpty(initParam.apiUrl)) {
            Config2.apiUrl = initParam.apiUrl;
        }
        deviceInfo.deviceId = initParam.deviceId;
        deviceInfo.adid = initParam.adId;
        deviceInfo.gamePid = initParam.appId;
        deviceInfo.channel = initParam.channelId;
        deviceInfo.systemId = initParam.systemId;
        if (!TextUtils.isEmpty(initParam.gameVersion)) {
            deviceInfo.gameVersion = initParam.gameVersion;
        }
        if (!TextUtils.isEmpty(initParam.appVersionName)) {
            deviceInfo.appVersionName = initParam.appVersionName;
        }
        // Raw offset in whole hours, positive values prefixed with "+"
        int offsetHours = TimeZone.getDefault().getRawOffset() / 1000 / 3600;
        // Integer division truncates partial hours: +5:30 (19,800,000 ms) gives '+5', -3:30 gives
        // '-3', and UTC gives '0' with no sign.
        deviceInfo.timeZone = offsetHours > 0 ? "+" + offsetHours : offsetHours + "";
        deviceInfo.networkType = DeviceUtils.getNetworkType(context);
        if (LocationTracker.instance == null) {
            LocationTracker.instance = new LocationTracker(context);
        }
        // Takes whatever coordinates the tracker holds at this moment; a fix that arrives later is
        // not copied here, and with no coordinates the value is 'unknown'.
        deviceInfo.geoInfo = LocationTracker.instance.toString();
        deviceInfo.buildSdkVersion = "" + Build.VERSION.SDK_INT;
        deviceInfo.mac = DeviceUtils.getMacAddress(context);
        String carrier = "unknown";
        // Without READ_PHONE_STATE, or with an empty or null operator name, the carrier stays
        // 'unknown'.
        if (DeviceUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operatorName = telephonyManager.getSimOperatorName();
            if (operatorName != null) {
                if (operatorName.equals("")) {
                    carrier = "unknown";
                } else {
                    carrier = operatorName;
                }
                if (Config2.debug) {
                    DeviceUtils.logDebug("op:" + carrier);
                }
            } else if (Config2.debug) {
                Log.w("commonUtil", "deviceId is null");
            }
        } else if (Config2.debug) {
            Log.w("lost permissioin", "lost----->android.permission.READ_PHONE_STATE");
        }
        deviceInfo.carrier = carrier;
        deviceInfo.ua = System.getProperty("http.agent");
        deviceInfo.packageName = (context != null ? context.getPackageName() : "unknown");
        deviceInfo.networkType = DeviceUtils.getNetworkType(context);
        deviceInfo.sdkVersionName = "1.0.3.6";

        // Written with commit, which is synchronous, so the next onAppCreate can restore the data
        // even if the process ends soon after.
        Gson gson = new Gson();
        String str = gson.toJson(deviceInfo);
        //存储
        SharedPreferences.Editor editor = context.getSharedPreferences("XJ_TRACKING", Context.MODE_PRIVATE).edit();
        editor.putString("device_info", str);
        editor.commit();
    }

    /**
     * Returns a raw-type map handed to HttpRequester.post. devModel and ua are read live from
     * Build and the system properties rather than from deviceInfo, and ip is always sent empty.
     */
    public static HashMap toParamMap(){
        HashMap map = new HashMap();
        map.put("gamePid",deviceInfo.gamePid);
        map.put("systemId", deviceInfo.systemId);
        map.put("ip", "");
        map.put("deviceId",deviceInfo.deviceId );
        map.put("sdkVersionName", deviceInfo.sdkVersionName);
        map.put("appVersionName", deviceInfo.appVersionName);
        map.put("gameVersion", deviceInfo.gameVersion);
        map.put("channel", deviceInfo.channel);
        map.put("mac", deviceInfo.mac);
        map.put("fps",deviceInfo.fps);
        map.put("geoInfo",deviceInfo.geoInfo);
        map.put("devModel", Build.MODEL);
        map.put("adid", deviceInfo.adid);
        map.put("networkType", deviceInfo.networkType);
        map.put("carrier",deviceInfo.carrier);
        map.put("platform","android");
        // This key name is what the request carries; changing it changes what the server receives.
        map.put("loninName",loginName);
        map.put("userNo",userNo);
        map.put("machineType", deviceInfo.machineType);
        map.put("ua",System.getProperty("http.agent"));
        map.put("packageName", deviceInfo.packageName);
        map.put("timeZone", deviceInfo.timeZone);
        return map;
    }
}
