/*
 * Forwards SDK analytics calls to XJAnalysisManager. init passes crash-report settings only when
 * the config enables them, and onAppCreate registers the application and copies the logger's
 * on/off state into the analysis debug mode. Nearly every track method ends in reportEvent, which
 * maps the SDK ActionType onto the analysis action type and logs before it sends. The
 * login-success, register-success, auth-success and pay-success methods report game-category
 * callback events with onceUpload true.
 */
package com.calvira.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.belronia.sdk.analysis.XJAnalysisManager;
import com.belronia.sdk.analysis.bean.EncryptionType;
import com.belronia.sdk.analysis.bean.EventActionType;
import com.belronia.sdk.analysis.bean.EventParam;
import com.belronia.sdk.analysis.bean.EventSubType;
import com.belronia.sdk.analysis.bean.CalviRaInitParam;
import com.calvira.sdk.base.entity.IOrderInfo;
import com.calvira.sdk.base.entity.IUserInfo;
import com.calvira.sdk.entity.Config;

import java.util.UUID;

/**
 * Forwards SDK events to XJAnalysisManager. Each track* method maps to one fixed EventSubType.
 * Only trackLogin updates the login funnel, which holds one session at a time:
 * startLoginFunnel opens it, and endLoginFunnel or reportLoginResult closes it.
 */
public class EventTracker implements EventReporter {

    /**
     * Used as the log tag in every infoFormat call below.
     */
    private final String tag = getClass().getSimpleName();
    private Application application;

    private String sessionId = "";
    /**
     * This is reset on each funnel start and reported as last_stage when the funnel ends.
     */
    private String lastStage = "route_start";
    private String loginType = "UNKNOWN";
    private long sessionStartTime;
    /**
     * These two flags are read together: recordLoginStage and endLoginFunnel act only when started
     * is true and ended is false, so a second end call, or a call with no start, does nothing.
     */
    private boolean sessionStarted;
    private boolean sessionEnded;

    @Override
    public void init(Context context, Config config) {
        // For any crash-log status other than 100 this stays null, and onInitDeviceInfo receives
        // no crash-report settings.
        CalviRaInitParam calviRaInitParam = null;

        if(config.sdkCrashLogStatus == 100) {//SDK闪退日志上报状态
            calviRaInitParam = new CalviRaInitParam();
            calviRaInitParam.systemId = SdkConfig.systemId;
            calviRaInitParam.deviceId = SdkConfig.imei;
            calviRaInitParam.adId = SdkConfig.oaid;
            calviRaInitParam.appId = SdkConfig.appPid;
            calviRaInitParam.channelId = SdkConfig.channelIntroduction;
            calviRaInitParam.apiUrl = config.sdkCrashUrl;
            calviRaInitParam.encryptionType = EncryptionType.DES3;//加密方式
        }

        XJAnalysisManager.getAnalysis().onInitDeviceInfo(context,calviRaInitParam);
    }

    @Override
    public void startLoginFunnel(String eventName, ActionType type, String subEventName,
                                      String showName, String ext) {

        // This starts a new funnel session: a fresh UUID, start time, stage reset to
        // "route_start", and login type taken from eventName ("UNKNOWN" when empty). trackLogin
        // then records showName as the first stage.
        sessionEnded = false;
        sessionStarted = true;
        sessionStartTime = System.currentTimeMillis();
        sessionId = UUID.randomUUID().toString();
        lastStage = "route_start";
        loginType = TextUtils.isEmpty(eventName) ? "UNKNOWN" : eventName;
        // The flags are set before this call because recordLoginStage drops showName unless a
        // session is started and not ended.
        trackLogin(type, subEventName, showName, ext);
    }

    @Override
    public void trackRole(ActionType type, String subEventName, String showName, String ext) {
        reportEvent(EventSubType.EVENT_SUB_TYPE_ROLE, type, subEventName, showName, ext, false);
    }

    @Override
    public void trackInit(ActionType type, String subEventName, String showName, String ext) {
        reportEvent(EventSubType.EVENT_SUB_TYPE_INIT, type, subEventName, showName, ext, false);
    }

    @Override
    public void trackAd(ActionType type, String subEventName, String showName, String ext) {
        reportEvent(EventSubType.EVENT_SUB_TYPE_AD, type, subEventName, showName, ext, false);
    }

    @Override
    public void trackGame(ActionType type, String subEventName, String showName, String ext) {
        // Of the four-argument track methods, only game events pass onceUpload as true.
        reportEvent(EventSubType.EVENT_SUB_TYPE_GAME, type, subEventName, showName, ext, true);
    }

    @Override
    public void trackLogin(ActionType type, String subEventName, String showName, String ext) {
        // The stage is recorded before the event goes out, so each login event shown during an
        // open funnel becomes the last_stage reported when the funnel ends.
        recordLoginStage(showName);
        reportEvent(EventSubType.EVENT_SUB_TYPE_LOGIN, type, subEventName, showName, ext, false);
    }

    @Override
    public void onAppCreate(Application application) {

        this.application = application;
        XJAnalysisManager.getAnalysis().onAppCreate(application, true);

        boolean canDebug = AppLogger.getLogger(false).isOpen();
        AppLogger.getDefault().info("埋点日志开关："+canDebug);

        // The debug mode follows the same logger switch that was just logged.
        XJAnalysisManager.getAnalysis().setDebugMode(AppLogger.getLogger(false).isOpen());
    }

    @Override
    public void trackResultWithTarget(String eventName, ActionType type, String subEventName,
                                      String showName, String ext) {

        EventParam param = new EventParam();
        param.ext = ext;

        AppLogger.getLogger(false).infoFormat(tag, "eventName + type.getType() + subEventName = [{0}], showName = [{1}], ext = [{2}]",
                (eventName + type.getType() + showName), subEventName, eventName, param.ext);

        // The event name joins eventName, the type's string and showName with no separator,
        // subEventName is sent as the second argument, and onceUpload is false.
        XJAnalysisManager.getAnalysis().onEvent((eventName + type.getType() + showName),subEventName,param,false);
    }

    /**
     * If exitType is empty, no session is open, or the session has already ended, nothing happens.
     * Ending with exitType "cancel", exitReason "back" and extra "a=1" sends showName
     * "login_funnel_end_cancel_back" and ext
     * "last_stage=…&login_type=…&duration_ms=…&session_id=…&exit_type=cancel&a=1".
     */
    private void endLoginFunnel(String exitType, String exitReason, String stage, String extra) {
        if (TextUtils.isEmpty(exitType) || !sessionStarted || sessionEnded) {
            return;
        }

        // The flags are cleared first, so a repeat end call made before the next startLoginFunnel
        // is ignored.
        sessionEnded = true;
        sessionStarted = false;
        // The duration is clamped at zero in case the wall clock moved back during the session.
        long elapsedMs = Math.max(0, System.currentTimeMillis() - sessionStartTime);
        StringBuilder extBuilder = new StringBuilder();
        extBuilder.append("last_stage=").append(lastStage)
                .append("&login_type=").append(loginType)
                .append("&duration_ms=").append(elapsedMs)
                .append("&session_id=").append(sessionId)
                .append("&exit_type=").append(exitType);
        if (!TextUtils.isEmpty(extra)) {
            extBuilder.append("&").append(extra);
        }

        String subReason = "login_funnel_end_" + exitType;
        if (!TextUtils.isEmpty(exitReason)) {
            subReason = subReason + "_" + exitReason;
        }

        // The caller's stage becomes the sub-event name, and the event is always a callback sent
        // with onceUpload true.
        reportEvent(EventSubType.EVENT_SUB_TYPE_LOGIN, ActionType.ACTION_TYPE_CALLBACK,
                stage, subReason, extBuilder.toString(), true);
    }

    @Override
    public void trackPay(ActionType type, String subEventName, String showName, String ext) {
        reportEvent(EventSubType.EVENT_SUB_TYPE_PAY, type, subEventName, showName, ext, false);
    }

    @Override
    public void trackLoginSuccess(IUserInfo iUserInfo, String eventName) {

        // iUserInfo is dereferenced here with no null check. Its user number is both registered
        // with the analysis library and sent as the event ext.
        XJAnalysisManager.getAnalysis().setUserInfo(iUserInfo.getXJUserNo(),iUserInfo.getXJLoginName());

        reportEvent(EventSubType.EVENT_SUB_TYPE_GAME, ActionType.ACTION_TYPE_CALLBACK, "登录成功", "login_suc", iUserInfo.getXJUserNo(), true);
    }

    @Override
    public void endLoginFunnel(String exitType, String exitReason) {
        // This ends the funnel with a fixed stage label and no extra pairs; reportLoginResult
        // passes the caller's stage and extra through instead.
        endLoginFunnel(exitType, exitReason, "登录漏斗会话结束", "");
    }

    @Override
    public void reportLoginResult(String exitType, String exitReason, String stage, String extra) {
        endLoginFunnel(exitType, exitReason, stage, extra);
    }

    private void recordLoginStage(String showName) {
        // Names starting with "login_funnel_end" are skipped so that end-marker events can never
        // become the recorded last stage.
        if (TextUtils.isEmpty(showName) || showName.startsWith("login_funnel_end") || !sessionStarted || sessionEnded) {
            return;
        }
        lastStage = showName;
    }

    @Override
    public void trackBall(ActionType type, String subEventName, String showName, String ext) {
        reportEvent(EventSubType.EVENT_SUB_TYPE_BALL, type, subEventName, showName, ext, false);
    }

    @Override
    public void trackEventWithTarget(String eventName, ActionType type, String subEventName,
                                     String showName, String ext) {

        EventParam param = new EventParam();
        param.ext = ext;

        AppLogger.getLogger(false).infoFormat(tag, "eventName + type.getType() + subEventName = [{0}], showName = [{1}], ext = [{2}]",
                (eventName + type.getType() + showName), subEventName, eventName, param.ext);

        XJAnalysisManager.getAnalysis().onEvent("onsendnowotherburying1 = "+(eventName + type.getType() + showName),subEventName,param,true);


    }

    @Override
    public void trackAuthSuccess() {
        reportEvent(EventSubType.EVENT_SUB_TYPE_GAME, ActionType.ACTION_TYPE_CALLBACK, "授权成功", "auth_suc", "", true);
    }

    @Override
    public void trackRegisterSuccess(IUserInfo iUserInfo, String eventName) {

        XJAnalysisManager.getAnalysis().setUserInfo(iUserInfo.getXJUserNo(),iUserInfo.getXJLoginName());

        reportEvent(EventSubType.EVENT_SUB_TYPE_GAME, ActionType.ACTION_TYPE_CALLBACK, "注册成功", "reg_suc", iUserInfo.getXJUserNo(), true);
    }

    @Override
    public void trackPaySuccess(IOrderInfo iOrderInfo) {

        // The ext is readable text made of the company order id, the price and the user number.
        StringBuffer buffer = new StringBuffer();
        buffer.append("厂家订单号：");
        buffer.append(iOrderInfo.getCompanyOrderId());
        buffer.append(" 支付金额：");
        buffer.append(iOrderInfo.getPrice());
        buffer.append("   userNo:");
        buffer.append(iOrderInfo.getUserNo());

        reportEvent(EventSubType.EVENT_SUB_TYPE_GAME, ActionType.ACTION_TYPE_CALLBACK, "支付成功成功", "pay_suc", buffer.toString(), true);
    }

    private void reportEvent(EventSubType eventSubType, ActionType type, String subEventName,
                             String showName, String ext, boolean onceUpload) {

        // Types the switch does not name, such as ACTION_TYPE_API, keep this API default. A null
        // type throws NullPointerException at the switch.
        EventActionType eventActionType = EventActionType.EVENT_ACTION_TYPE_API;

        switch (type) {
            case ACTION_TYPE_RESP:
                eventActionType = EventActionType.EVENT_ACTION_TYPE_RESP;
                break;
            case ACTION_TYPE_SHOW:
                eventActionType = EventActionType.EVENT_ACTION_TYPE_SHOW;
                break;
            case ACTION_TYPE_CLICK:
                eventActionType = EventActionType.EVENT_ACTION_TYPE_CLICK;
                break;
            case ACTION_TYPE_CLOSE:
                eventActionType = EventActionType.EVENT_ACTION_TYPE_CLOSE;
                break;
            case ACTION_TYPE_REQ:
                eventActionType = EventActionType.EVENT_ACTION_TYPE_REQUEST;
                break;
            case ACTION_TYPE_CALLBACK:
                eventActionType = EventActionType.EVENT_ACTION_TYPE_CALLBACK;
                break;
            default:
                break;
        }

        EventParam param = new EventParam();
        param.ext = ext;

        AppLogger.getLogger(false).infoFormat(tag, "subType = [{0}], actionType = [{1}], eventName = " +
                "[{2}], eventTypeName = [{3}], param.ext = [{4}]", eventSubType, eventActionType, subEventName, showName, param.ext);

        // subEventName is sent as the event name and showName as the event type name.
        XJAnalysisManager.getAnalysis().onEvent(eventSubType, eventActionType, subEventName, showName, param, onceUpload);

    }
}
