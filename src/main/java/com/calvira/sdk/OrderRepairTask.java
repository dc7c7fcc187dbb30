/*
 * Heartbeat task that re-checks pending payment orders. Each run of doTask reads the orders saved
 * by UserSessionManager and queries each one's status by company order number. On success it
 * dispatches pay success and removes the order. Server codes 101 and 102 also remove it, and any
 * other failure keeps it for the next run. repairOrders runs the same work at once.
 */
package com.calvira.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.calvira.sdk.base.heartbeat.IBaseHeartbeatTask;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.http.request.OrderNoRequest;
import com.calvira.sdk.http.response.DataResponse;

import java.util.List;

public class OrderRepairTask extends IBaseHeartbeatTask {
    private static final String TAG = "OrderRepairTask";
    @Override
    protected int getInterValTime() {
        // This interval value is handed to the heartbeat base class, which decides its unit.
        return 60;
    }

    public void repairOrders(Context context) {
        doTask(context);
    }

    @Override
    protected void doTask(final Context context) {
        // Null means nothing is stored; an empty list simply sends no request.
        List<BuildOrderRequest> orders = UserSessionManager.getInstance().getPendingOrders(context);
        if (orders == null) {
            return;
        }
        // One request per order, fired without waiting, so responses can arrive in any order;
        // order and context are final so the callbacks can use them.
        for (final BuildOrderRequest order : orders) {
            AppLogger.getLogger(false).info(TAG, "开始补单：当前订单号为：" + order.getCompanyOrderNo());
            OrderNoRequest orderNoRequest = new OrderNoRequest();
            orderNoRequest.companyOrderNo = order.getCompanyOrderNo();
            // The login name is set only when the saved order has one.
            if(!TextUtils.isEmpty(order.getLoginName())){
                orderNoRequest.setLoginName(order.getLoginName());
            }
            HttpClient.getInstance().execute(ApiCalls.queryOrderStatus(orderNoRequest),
                    new HttpClient.ResponseCallback<DataResponse>() {
                        @Override
                        public void onSuccess(DataResponse dataResponse) {
                            ComponentDispatcher.getInstance().dispatchPaySuccess(order, context);
                            UserSessionManager.getInstance().removePendingOrder(context, order);
                            AppLogger.getLogger(false).log("订单查询结果:用户支付成功");
                        }

                        @Override
                        public void onFailure(XJNetworkException xJNetworkException) {
                            // Only server-side errors are inspected; network-level failures leave
                            // the order stored, so the next run queries it again.
                            if (xJNetworkException.getErrorCode() == HttpClient.ERROR_SERVER) {
                                switch (xJNetworkException.getAppNetworkCode()) {
                                    case 101:
                                        UserSessionManager.getInstance().removePendingOrder(context, order);
                                        AppLogger.getLogger(false).log("订单查询结果:订单还无结果");
                                        break;
                                    // Any server code other than 101 or 102 keeps the order
                                    // pending.
                                    case 102:
                                        UserSessionManager.getInstance().removePendingOrder(context, order);
                                        AppLogger.getLogger(false).log("订单查询结果:订单无效");
                                }
                            }
                        }
                    });
        }
    }
}
