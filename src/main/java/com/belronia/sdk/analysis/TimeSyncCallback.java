package com.belronia.sdk.analysis;

import android.app.Application;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of /publicLogController/getTime: stores how far the analytics server's clock is ahead of
 * this device's as XJ_TRACKING/tracking_interval, which is added to every event's timeStamp.
 */
public final class TimeSyncCallback {
    public final Application application;

    public TimeSyncCallback(Application application) {
        this.application = application;
    }

    public void onSuccess(String body) {
        try {
            JSONObject answer = new JSONObject(body);
            if (answer.optInt("code") != 100) {
                onFailure(new JSONException("getTime: " + body));
                return;
            }
            long interval = answer.getLong("data") - System.currentTimeMillis();
            application.getSharedPreferences("XJ_TRACKING", Context.MODE_PRIVATE).edit()
                    .putLong("tracking_interval", interval).commit();
            DeviceUtils.logDebug("[时间同步]:" + interval);
        } catch (JSONException e) {
            onFailure(e);
        }
    }

    public void onFailure(Exception e) {
        DeviceUtils.logDebug("[时间同步失败]:" + e);
    }
}
