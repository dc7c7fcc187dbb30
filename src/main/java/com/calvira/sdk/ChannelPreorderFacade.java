/*
 * Creates a native pre-order through the third-party channel's server. createPreorder first fills
 * blank request fields from the cached user, the active channel provider and SdkConfig. It then
 * stops with a failure when the channel is not third-party, and otherwise sends
 * ApiCalls.createOrder through HttpClient. The asynchronous reply is reduced to one order number,
 * taking orderNo and falling back to id. That number is written back into the same request object
 * before onSuccess fires. Each failure path ends in failPreorder, and each outcome is also logged
 * and reported through EventReporter.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.calvira.sdk.base.channel.IGameChannelProvider;
import com.calvira.sdk.base.channel.NoopGameChannelProvider;
import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.http.response.channel.ChannelNativeOrderInfo;

/**
 * 原生渠道预订单门面。
 *
 * 提供创建渠道预订单能力，并补全下单请求中的默认字段。
 */
public class ChannelPreorderFacade {

    /**
     * 预订单创建回调接口。
     */
    public interface PreorderCallback {
        /**
         * 预订单创建成功。
         *
         * @param orderNo 预订单号
         */
        void onSuccess(String orderNo);

        /**
         * 预订单创建失败。
         *
         * @param e 失败原因
         */
        void onFailure(XJBaseException e);
    }

    /** 持有单例来管理渠道预订单。 */
    private static final ChannelPreorderFacade instance = new ChannelPreorderFacade();

    /** 返回单例实例。 */
    public static ChannelPreorderFacade getInstance() {
        return instance;
    }

    /**
     * A null request or callback returns at once and the callback is never invoked, so callers get
     * no signal in that case.
     */
    public void createPreorder(Activity activity, BuildOrderRequest request, final PreorderCallback callback) {
        if (request == null || callback == null) {
            return;
        }
        // Defaults are filled before the third-party check, so the caller's request object is
        // changed even when the call then fails with the non-third-party message.
        fillRequestDefaults(request);
        if (!ChannelManager.getInstance().isThirdParty()) {
            failPreorder("当前不是第三方渠道", callback);
            return;
        }

        EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_REQ, "渠道创建原生预订单", "channel_create_preorder_req",
                "云舟订单号=" + request.getCompanyOrderNo());
        AppLogger.getDefault().info("PayChannelFacade", "开始创建渠道预订单，云舟订单号=" + request.getCompanyOrderNo());
        // The anonymous callback captures request and callback, so the response handlers read and
        // modify the very object the caller passed in.
        HttpClient.getInstance().execute(ApiCalls.createOrder(request), new HttpClient.ResponseCallback<DataResponse<ChannelNativeOrderInfo>>() {
            @Override
            public void onSuccess(DataResponse<ChannelNativeOrderInfo> data) {
                // Picks the order number: for example, orderNo "" and id "P123" yield "P123",
                // while a null response or null data leaves it null and leads to the empty-number
                // failure below.
                String orderid = null;
                if (data != null && data.data != null) {
                    orderid = data.data.orderNo;
                    if (TextUtils.isEmpty(orderid)) {
                        orderid = data.data.id;
                    }
                }
                if (TextUtils.isEmpty(orderid)) {
                    AppLogger.getDefault().error("PayChannelFacade", "预订单创建成功但订单号为空，回退云舟订单号=" + request.getCompanyOrderNo());
                    EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_RESP, "预订单号为空回退", "channel_create_preorder_empty",
                            "云舟订单号=" + request.getCompanyOrderNo());
                    failPreorder("服务端返回订单号为空", callback);
                    return;
                }
                // Storing the number on the request lets later code that holds the same request
                // object see the pre-order number without using the callback value.
                request.setOrderid(orderid);
                AppLogger.getDefault().info("PayChannelFacade", "预订单创建成功，预订单号=" + orderid + " 云舟订单号=" + request.getCompanyOrderNo());
                EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_RESP, "渠道预订单创建成功", "channel_create_preorder_suc",
                        "预订单号=" + orderid + " 云舟订单号=" + request.getCompanyOrderNo());
                callback.onSuccess(orderid);
            }

            @Override
            public void onFailure(XJNetworkException e) {
                // A null exception gives an empty message, which failPreorder replaces with its
                // fixed empty-order-number text.
                String message = e == null ? "" : e.getMessage();
                AppLogger.getDefault().error("PayChannelFacade",
                        "预订单创建失败，回退云舟订单号=" + request.getCompanyOrderNo() + " 原因=" + message);
                EventReporter.InstanceHolder.getInstance().trackPay(EventReporter.ActionType.ACTION_TYPE_RESP, "渠道预订单创建失败", "channel_create_preorder_fail",
                        "云舟订单号=" + request.getCompanyOrderNo() + " 原因=" + message);
                failPreorder(message, callback);
            }
        });
    }

    /**
     * 用当前用户、渠道和游戏配置补全下单请求中为空的字段。
     */
    public void fillRequestDefaults(BuildOrderRequest request) {
        // Only fields that are null or empty are filled, so values the caller already set always
        // win over the defaults.
        UserInfo user = UserSession.getCachedUser();
        if (user != null) {
            if (TextUtils.isEmpty(request.getUserNo())) {
                request.setUserNo(user.getUserNo());
            }
            if (TextUtils.isEmpty(request.getLoginName())) {
                request.setLoginName(user.getLoginName());
            }
            if (TextUtils.isEmpty(request.getLoginId())) {
                // loginId is filled from the user's login name, the same source as loginName.
                request.setLoginId(user.getLoginName());
            }
        }
        if (TextUtils.isEmpty(request.getPayType())) {
            IGameChannelProvider provider = ChannelManager.getInstance().getProvider();
            // The no-op provider is skipped, so payType stays empty when no real channel provider
            // is installed.
            if (provider != null && !(provider instanceof NoopGameChannelProvider)) {
                request.setPayType(String.valueOf(provider.getPayType()));
            }
        }
        if (TextUtils.isEmpty(request.getGameId())) {
            // gameId and companyGameId both default to SdkConfig.gameId, which stays empty until
            // SdkConfig.initSdk has set it.
            request.setGameId(SdkConfig.gameId);
        }
        if (TextUtils.isEmpty(request.getGameName())) {
            request.setGameName(SdkConfig.gameName);
        }
        if (TextUtils.isEmpty(request.getCompanyGameId())) {
            request.setCompanyGameId(SdkConfig.gameId);
        }
        // companyServerName is copied from serverName only when serverName itself is non-empty, so
        // an empty value never overwrites anything.
        if (TextUtils.isEmpty(request.getCompanyServerName()) && !TextUtils.isEmpty(request.getServerName())) {
            request.setCompanyServerName(request.getServerName());
        }
        // resourceId mirrors productId only when a productId is given and no resourceId was set.
        if (!TextUtils.isEmpty(request.getProductId()) && TextUtils.isEmpty(request.getResourceId())) {
            request.setResourceId(request.getProductId());
        }
    }

    /**
     * An empty message is replaced with a fixed text; any other message is logged and wrapped
     * unchanged in an XJBaseException.
     */
    private void failPreorder(String message, PreorderCallback callback) {
        if (TextUtils.isEmpty(message)) {
            AppLogger.getDefault().error("PayChannelFacade", "预订单回退失败：订单号为空");
            callback.onFailure(new XJBaseException("预订单号为空，请先设置 companyOrderNo"));
        } else {
            AppLogger.getDefault().error("PayChannelFacade", message);
            callback.onFailure(new XJBaseException(message));
        }
    }
}
