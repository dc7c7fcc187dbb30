/*
 * Singleton that starts payment. startPay stores the game's callback, rejects a mismatched login
 * or a visitor account, fills missing order fields from the session and the component dispatcher,
 * validates the order, and opens the pay page with the configured URL. startPlatformCoinPay clears
 * the stored callback and opens the same page with an empty order and the platform coin URL.
 * getCallBack returns whatever the last start call stored, so each call replaces the callback left
 * by the one before.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.callback.PayCallBack;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.exception.XJPayException;
import com.calvira.sdk.function.pay.XJPayActivity;
import com.calvira.sdk.http.request.BuildOrderRequest;

public class PayManager {
    private PayCallBack callBack;

    /**
     * Eager instance, created when the class loads.
     */
    private static PayManager INSTANCE = new PayManager();

    private PayManager(){}

    public static PayManager getInstance(){
        return INSTANCE;
    }

    public PayCallBack getCallBack() {
        return callBack;
    }

    public void startPay(Activity activity, BuildOrderRequest buildOrderRequest, PayCallBack callBack){
        // Stored before any check, so even a rejected call replaces the previous callback.
        this.callBack = callBack;
        // Each failure reaches callBack only when one was given.
        if(!UserSession.isLoginNameMatch(buildOrderRequest.getLoginName())){
            ExitErrorDialog.show(activity);
            if(callBack != null){
                AppLogger.getDefault().log("当前用户和SDK用户不一致，请重新登录");
                callBack.onFailed(new XJPayException(10001, "当前用户和SDK用户不一致，请重新登录"));
                EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "当前用户和SDK用户不一致，请重新登录", "current_user_error", buildOrderRequest.getLoginName());
            }
            return;
        } else if(UserSession.getCachedUser() != null && "100".equals(UserSession.getCachedUser().getVisitor())){
            AppLogger.getDefault().log(" 您当前是游客 ...");
            if(callBack != null){
                callBack.onFailed(new XJPayException(10001, "您当前是游客"));
            }
            EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "您当前是游客", "current_is_visitor", "");
            return;
        }
        // 未填写区服名时使用服务器名
        if(TextUtils.isEmpty(buildOrderRequest.getCompanyServerName())){
            buildOrderRequest.setCompanyServerName(buildOrderRequest.getServerName());
        }
        // 补充resourceId,userNo,loginName
        if (!TextUtils.isEmpty(buildOrderRequest.getProductId())) {
            // For example, productId "p1" sets resourceId to "p1"; an empty productId leaves
            // resourceId as it was.
            buildOrderRequest.setResourceId(buildOrderRequest.getProductId());
        }
        // fillOrder runs before userNo and loginName are set, so for those two fields the session
        // values overwrite anything it wrote.
        ComponentDispatcher.getInstance().fillOrder(buildOrderRequest);
        buildOrderRequest.setUserNo(UserSession.getCachedUser().getUserNo());
        buildOrderRequest.setLoginName(UserSession.getCachedUser().getLoginName());
        // Validation sees the fully filled order; a non-empty message rejects it and the pay page
        // is not opened.
        String msg = OrderValidator.validate(buildOrderRequest);
        if(!TextUtils.isEmpty(msg)){
            ToastUtil.showToast(msg, activity);
            AppLogger.getDefault().log("订单参数不合法");
            if(callBack != null){
                callBack.onFailed(new XJPayException(10001, "订单参数不合法：" + msg));
            }
            EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "订单参数不合法", "order_parameters_not_legitimate", msg);
            return;
        }
        AppLogger.getDefault().info(" 跳转至支付页面 ...");
        // The pay page receives the filled order together with the SDK-wide pay URL.
        activity.startActivity(XJPayActivity.newIntent(activity, buildOrderRequest, SdkConfig.payPageUrl));
    }

    public void startPlatformCoinPay(Activity activity){
        // A top-up is no game order: the game's pay callback hears nothing of it.
        this.callBack = null;
        Config config = SdkConfig.config;
        if(config == null){
            AppLogger.getDefault().warn("唤起平台币支付页面失败，配置为空");
            return;
        }
        AppLogger.getDefault().info(" 跳转至平台币支付页面 ...");
        // An empty BuildOrderRequest carries no order fields, so the page gets only the top-up
        // URL.
        activity.startActivity(XJPayActivity.newIntent(activity, new BuildOrderRequest(), config.platformCoinPayUrl));
    }
}
