/*
 * Implements the analytics entry points. onAppCreate sets up private logging, the encryptor, the
 * cached device info and the callback holder, then logs a launch event. onInitDeviceInfo either
 * switches tracking off, or fills device info, starts a location request and posts a time request.
 * onEvent and onCrashEvent build JSON records and hand them to EventReporter. analysisState gates
 * this flow: -1 before onInitDeviceInfo, 0 after it received a null param (events and crashes are
 * dropped), and 1 once enabled (only then can a log event ask for a flush).
 */
package com.belronia.sdk.analysis;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.belronia.sdk.analysis.bean.CrashParam;
import com.belronia.sdk.analysis.bean.DeviceInfo;
import com.belronia.sdk.analysis.bean.EncryptionType;
import com.belronia.sdk.analysis.bean.EventActionType;
import com.belronia.sdk.analysis.bean.EventParam;
import com.belronia.sdk.analysis.bean.EventSubType;
import com.belronia.sdk.analysis.bean.EventType;
import com.belronia.sdk.analysis.bean.CalviRaInitParam;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalysisManagerImpl implements XJAnalysisManager.IAnalysis {
    public Application application;
    /**
     * -1 means not yet decided; in that state events are still built and reported, but a caller's
     * flush request is passed on only when the state is 1.
     */
    public int analysisState = -1;


    @Override
    public void onAppCreate(Application application, boolean debug) {
        this.application = application;
        // In debug mode private logging is forced on; otherwise it follows the flag that
        // setDebugMode saved in the XJ_ANALYSIS preferences, defaulting to off.
        if (Config2.debug) {
            LogSwitch.enabled = true;
        } else {
            LogSwitch.enabled = AnalysisPrefs.getInstance(application).prefs.getBoolean("XJ_ANALYSIS_LOG_PRIVATE", false);
        }
        EncryptionManager encryptionManager = EncryptionManager.instance;
        // The type is fixed to DES3, so the switch always takes the default branch and installs a
        // DesEncryptor; the NO_ENCRYPTION branch is reached only if this constant changes.
        EncryptionType encryptionType = EncryptionType.DES3;
        switch (encryptionType) {
            case NO_ENCRYPTION:
                encryptionManager.encryptor = new PlainEncryptor();
                break;
            default:
                encryptionManager.encryptor = new DesEncryptor();
                break;
        }
        encryptionManager.init(this.application);

        // Restores the device info that DeviceInfoHelper.initDeviceInfo saved as JSON, so the
        // static fields are filled before onInitDeviceInfo runs; an empty string or a null parse
        // result falls back to an empty DeviceInfo.
        String deviceInfoStr = this.application.getApplicationContext().getSharedPreferences("XJ_TRACKING",Context.MODE_PRIVATE).getString("device_info","");
        if(TextUtils.isEmpty(deviceInfoStr)) {
            DeviceInfoHelper.deviceInfo = new DeviceInfo();
        }else{
            DeviceInfoHelper.deviceInfo = new Gson().fromJson(deviceInfoStr, DeviceInfo.class);
            if(DeviceInfoHelper.deviceInfo ==null)
                DeviceInfoHelper.deviceInfo = new DeviceInfo();
        }
        AnalysisCallback callback = new AnalysisCallback(this);
        // The holder is created once, but its listener is replaced on every call, so a second
        // onAppCreate points it at the newest callback.
        if (ListenerHolder.instance == null) {
            ListenerHolder.instance = new ListenerHolder();
        }
        ListenerHolder.instance.listener = callback;
        EventParam eventParam = new EventParam();
        // Goes through the typed overload, giving a logType of the form
        // '<sub>_<action>_onAppCreate', which onEvent then lowercases; flush is false for this
        // record.
        onEvent(EventSubType.EVENT_SUB_TYPE_INIT, EventActionType.EVENT_ACTION_TYPE_API, "应用启动", "onAppCreate", eventParam, false);
    }

    @Override
    public void onCrashEvent(CrashParam crashParam) {
        // Crashes are dropped only after tracking was explicitly disabled; in state -1 they are
        // still reported.
        if(analysisState == 0) return;
        JSONObject logInfo = new JSONObject();
        try {
            logInfo.put("errorCode", crashParam.errorCode);
            logInfo.put("errorMessage", crashParam.errorMessage);
            logInfo.put("errorTrace", crashParam.errorTrace);
            logInfo.put("crashType", crashParam.crashType);
            logInfo.put("serverId", crashParam.serverId);
            logInfo.put("playerId", crashParam.playerId);
            // The stored offset shifts the local clock: a clock of 1,000,000 ms with a stored
            // offset of -2,500 gives a timeStamp of 997,500. With no application or no stored
            // value the offset is 0.
            long lag = 0L;
            if(application != null) {
                lag = application.getSharedPreferences("XJ_TRACKING",Context.MODE_PRIVATE).getLong("tracking_interval",0L);
            }
            logInfo.put("timeStamp", System.currentTimeMillis() + lag);
            logInfo.put("remark", crashParam.remark);
            logInfo.put("ext", crashParam.ext);
        } catch (final JSONException error) {
            // A JSON failure is rethrown unchecked, so it reaches the caller instead of silently
            // dropping the record.
            throw new RuntimeException(error);
        }
        // Crash records always pass false for flush.
        EventReporter.report(application.getApplicationContext(), EventType.EVENT_TYPE_CASH, logInfo, false);
    }


    @Override
    public void onDestroy() {
        // Stopping is delegated to StopWorkerTask. With no worker handler the task is started at
        // once through a ThreadStarter. Otherwise it is posted on the worker's own handler 500 ms
        // later, so messages due within that window run before the task clears the queue and quits
        // the looper.
        WorkerThreadHolder holder = WorkerThreadHolder.getInstance();
        StopWorkerTask task = new StopWorkerTask();
        if (holder.handler == null) {
            ThreadStarter starter = new ThreadStarter(task);
            starter.start();
        } else {
            holder.handler.postDelayed(task, 500);
        }
    }

    @Override
    public void onEvent(String logType,
                        String logTypeName,
                        EventParam eventParam,
                        boolean flush) {
        // Returns without building anything only in state 0.
        if(analysisState == 0) return;
        JSONObject logInfo = new JSONObject();
        try {
            //当前事件自定义类型
            logInfo.put("logType", logType.toLowerCase());
            logInfo.put("logTypeName", logTypeName);
            long lag = 0L;
            if(application != null) {
                lag = application.getSharedPreferences("XJ_TRACKING",Context.MODE_PRIVATE).getLong("tracking_interval",0L);
            }
            logInfo.put("timeStamp", System.currentTimeMillis() + lag);
            // With a null eventParam the record carries only logType, logTypeName and timeStamp.
            if (eventParam != null) {
                //游戏区服id
                logInfo.put("serverId", eventParam.serverId);
                //游戏角色id
                logInfo.put("playerId", eventParam.playerId);
                //备注
                logInfo.put("remark", eventParam.remark);
                //扩展参数
                logInfo.put("ext", eventParam.ext);
            }

        } catch (final JSONException error) {
            throw new RuntimeException(error);
        }
        // A flush request is honoured only in state 1; before onInitDeviceInfo has enabled
        // tracking the event is reported with flush false.
        EventReporter.report(application.getApplicationContext(), EventType.EVENT_TYPE_LOG, logInfo, flush && analysisState == 1);
    }

    @Override
    public void onInitDeviceInfo(Context context, CalviRaInitParam param) {
        // A null param switches tracking off for the process: state 0 makes both onEvent and
        // onCrashEvent return early, and EventReporter.clear is given the context.
        if (param == null) {
            analysisState = 0;
            EventReporter.clear(context);
            if (Config2.debug) {
                Log.w("XJ_ANALYSIS_LOG", "[未开启数仓埋点功能]:");
            }
            return;
        }
        if (Config2.debug) {
            Log.w("XJ_ANALYSIS_LOG", "[已开启数仓埋点功能]:");
        }

        analysisState = 1;
        // Device info must be filled before the time request below, because toParamMap reads the
        // fields set here and initDeviceInfo may replace Config2.apiUrl, which the request URL
        // uses.
        DeviceInfoHelper.initDeviceInfo(context, param);
        // initDeviceInfo has already created the tracker if none existed, so this check normally
        // finds it set; requestLocation either reads a last known fix or registers for updates.
        if (LocationTracker.instance == null) {
            LocationTracker.instance = new LocationTracker(context);
        }
        LocationTracker.instance.requestLocation();

        // Built from the application saved by onAppCreate, so onAppCreate must run before this
        // method.
        TimeSyncCallback callback = new TimeSyncCallback(application);
        HttpRequester.post( DeviceInfoHelper.toParamMap(), Config2.apiUrl + "/publicLogController/getTime", "", callback);
    }

    @Override
    public void setDebugMode(boolean debug) {
        // Sets Config2.debug, then, if that differs from the private log switch, flips the switch,
        // overwrites Config2.debug with the new switch value and saves it for onAppCreate to
        // restore. Example: with the switch off, setDebugMode(true) turns it on, keeps debug true
        // and saves true; calling it again with true changes nothing. A flip needs onAppCreate to
        // have set application.
        Config2.debug = debug;
		//添加当前切换私有日志log状态
        if (LogSwitch.enabled != debug) {
            Context applicationContext = application.getApplicationContext();
            if (Config2.debug) {
                Log.d("XJ_ANALYSIS_LOG", "[切换私有日志状态]:");
            }
            AnalysisPrefs analysisPrefs = AnalysisPrefs.getInstance(applicationContext);
            LogSwitch.enabled = !LogSwitch.enabled;
            Log.d("XJ_ANALYSIS_LOG_PRIVATE", LogSwitch.enabled ? "日志开启" : "日志关闭！");
            Config2.debug = LogSwitch.enabled;
            analysisPrefs.prefsEditor.putBoolean("XJ_ANALYSIS_LOG_PRIVATE", LogSwitch.enabled);
            analysisPrefs.prefsEditor.commit();
        }
    }

    @Override
    public void setUserInfo(String userNo, String loginName) {
        // Kept statically and sent by DeviceInfoHelper.toParamMap with every parameter map.
        DeviceInfoHelper.loginName = loginName;
        DeviceInfoHelper.userNo = userNo;
    }

    @Override
    public void onEvent(EventSubType subType,
                        EventActionType actionType,
                        String logTypeName,
                        String suffix,
                        EventParam eventParam,
                        boolean flush) {
        // Builds logType as '<sub>_<action>' and appends '_<suffix>' when suffix is non-empty; for
        // example, types 'init' and 'api' with suffix 'start' give 'init_api_start', and with a
        // null suffix just 'init_api'.
        String logType = subType.getType() + "_" + actionType.getType();
        onEvent(!TextUtils.isEmpty(suffix) ? logType + "_" + suffix : logType, logTypeName, eventParam, flush);
    }

}
