/*
 * Turns SDK events into tracking events for the host. Each reporting method builds JSON from
 * buildBaseProperties, adds its own fields, passes the string with an event name to the callback
 * from AuthManager, and then logs that delivery through EventReporter. The callback is looked up
 * again on every call, so one registered later takes effect from the next event.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.calvira.sdk.base.ads.AdSourceType;
import com.calvira.sdk.base.ads.XJAdType;
import com.calvira.sdk.base.ads.XJRewardItem;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.http.request.ActivationNumRequest;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.http.request.UserGameRoleRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes tracking events to the host's auth callback as JSON strings. Every event is dropped when
 * no callback is registered. The remaining hooks do nothing.
 * Logins, registrations and paid orders are also reported to analytics as milestones, callback or not.
 */
public class TrackingReporter extends BaseSdkAdapter {
    
    @Override
    public void reportLogout() {
        // With no callback, a logout produces nothing at all, not even an EventReporter entry.
        if (AuthManager.getInstance().getAuthCallBack() == null) {
            return;
        }
        String properties = null;
        try {
            JSONObject obj = buildBaseProperties();
            properties = obj.toString();
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so it reaches the caller and the event is not
            // sent.
            throw new RuntimeException(e);
        }
        AuthManager.getInstance().getAuthCallBack().onTrackEvents("ta_logout", properties);
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
                "数数登出回调", "ta_logout", "");
    }

    @Override
    public void createOrder(Context context, BuildOrderRequest request) {
        if (AuthManager.getInstance().getAuthCallBack() == null) {
            return;
        }
        String properties = null;

        try {
            JSONObject obj = buildBaseProperties();
            // The currency is fixed and the payment name comes from the product name.
            obj.put("currency_type", "CNY");
            obj.put("payment_type", StringHelper.orEmpty(request.getPayType()));
            obj.put("order_id", StringHelper.orEmpty(request.getCompanyOrderNo()));
            obj.put("pay_amount", request.getAmount());
            obj.put("payment_name", StringHelper.orEmpty(request.getProductName()));
            properties = obj.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        AuthManager.getInstance().getAuthCallBack().onTrackEvents("init_order", properties);
        // Order events go through trackPay, while login, logout and register events use
        // trackLogin.
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
                "数数预订单回调", "init_order", "");
    }

    @Override
    public void reportLogin(Context context, String loginType, UserInfo userInfo) {
        EventReporter.InstanceHolder.getInstance().trackLoginSuccess(userInfo, loginType);
        if (AuthManager.getInstance().getAuthCallBack() == null) {
            return;
        }
        String properties = null;

        try {
            JSONObject obj = buildBaseProperties();
            // The login type goes under the key "type", while registration uses "register_type".
            obj.put("type", StringHelper.orEmpty(loginType));
            properties = obj.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        AuthManager.getInstance().getAuthCallBack().onTrackEvents("ta_login", properties);
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
                "数数登录成功回调", "ta_login", "");
    }

    /**
     * Every event starts with these three device ids from SdkConfig. userNo is added only when a
     * cached user exists, so events before login carry no userNo key.
     */
    private JSONObject buildBaseProperties() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("oaid", StringHelper.orEmpty(SdkConfig.oaid));
        obj.put("imei", StringHelper.orEmpty(SdkConfig.imei));
        obj.put("idfa", StringHelper.orEmpty(SdkConfig.idfa));
        UserInfo userInfo = UserSession.getCachedUser();
        if (userInfo != null) {
            obj.put("userNo", StringHelper.orEmpty(userInfo.getUserNo()));
        }
        return obj;
    }

    @Override
    public void reportPaySuccess(Context context, BuildOrderRequest request) {
        EventReporter.InstanceHolder.getInstance().trackPaySuccess(request);
        if (AuthManager.getInstance().getAuthCallBack() == null) {
            return;
        }
        String properties = null;

        try {
            JSONObject obj = buildBaseProperties();
            obj.put("currency_type", "CNY");
            // These values skip StringHelper.orEmpty. org.json's put with a null value removes the
            // key, so a missing pay type, order number or product name leaves that key out.
            obj.put("payment_type", request.getPayType());
            obj.put("order_id", request.getCompanyOrderNo());
            // Each payment event counts as a single payment.
            obj.put("payment_num", 1);
            obj.put("pay_amount", request.getAmount());
            obj.put("payment_name", request.getProductName());
            properties = obj.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        AuthManager.getInstance().getAuthCallBack().onTrackEvents("ta_payment", properties);
        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
                "数数支付订单成功回调", "ta_payment", "");
    }

    @Override
    public void reportRegister(Context context, String registerType, UserInfo userInfo) {
        // The analytics milestone is recorded before the callback check, just as reportLogin does.
        EventReporter.InstanceHolder.getInstance().trackRegisterSuccess(userInfo, registerType);
        if (AuthManager.getInstance().getAuthCallBack() == null) {
            return;
        }
        String properties = null;

        try {
            JSONObject obj = buildBaseProperties();
            obj.put("register_type", StringHelper.orEmpty(registerType));
            properties = obj.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        AuthManager.getInstance().getAuthCallBack().onTrackEvents("ta_register", properties);
        EventReporter.InstanceHolder.getInstance().trackLogin(EventReporter.ActionType.ACTION_TYPE_CALLBACK,
                "数数注册回调", "ta_register", "");
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void submitRoleInfo(Context context, UserGameRoleRequest request) {

    }

    @Override
    public void setApplication(Application application) {

    }

    @Override
    public void reportActivation(Context context, ActivationNumRequest request) {

    }

    /**
     * Returns a constant false without checking any state.
     */
    @Override
    public boolean syncState() {
        return false;
    }

    @Override
    public void onActivityDismissed(Activity activity) {

    }

    @Override
    public void onAdReward(AdSourceType adSourceType, XJAdType adType, XJRewardItem data) {

    }
}
