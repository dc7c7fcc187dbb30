/*
 * Reports a completed channel purchase to the server, then uses the server's reply to decide
 * whether the device must consume the purchase itself. upload checks its arguments, logs and
 * tracks the request, and sends it through the shared HTTP client. On success it dispatches the
 * pay-success event and marks the order uploaded. It may then call consumeLocally, notifies the
 * caller and schedules reconciliation. On failure it only logs, tracks and forwards the error. One
 * static instance is shared by all callers.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calvira.sdk.EventReporter.InstanceHolder;
import com.calvira.sdk.EventReporter.ActionType;
import com.calvira.sdk.base.channel.ChannelPayReceipt;
import com.calvira.sdk.base.channel.IGameChannelProvider;
import com.calvira.sdk.base.channel.NoopGameChannelProvider;
import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.http.response.channel.ChannelConsumeInfo;

/**
 * 渠道支付订单上报器。
 * <p>
 * 上报成功后按服务端返回的 {@code consumptionState} 决定是否执行本地兜底消费（调用渠道 provider consume）。
 */
public class ChannelOrderUploader {

    /**
     * Eagerly created singleton. The class has no instance fields, so concurrent uploads share no
     * per-upload state through it.
     */
    private static final ChannelOrderUploader instance = new ChannelOrderUploader();

    public static ChannelOrderUploader getInstance() {
        return instance;
    }

    /**
     * 向服务端上报一笔渠道支付订单并处理返回结果。
     *
     * @param context  应用上下文
     * @param request  订单请求
     * @param receipt  渠道交易凭据（用于本地兜底消费时传递 purchaseToken）
     * @param callback 处理结束回调（成功/失败均回调），可为 null
     */
    public void upload(
            final Context context,
            final BuildOrderRequest request,
            final ChannelPayReceipt receipt,
            final UploadCallback callback) {
        // Each argument is needed later: the request for every log line, the receipt for the
        // purchase token, and the context for dispatch, storage and reconciliation. Failing here
        // reports through the callback without any network call.
        if (context == null || request == null || receipt == null) {
            AppLogger.getDefault().error("ChannelOrderUploader", "上报渠道订单失败：参数无效");
            if (callback != null) {
                callback.onFailure(new XJBaseException("upload pay order: invalid args"));
            }
            return;
        }

        AppLogger.getDefault().info("ChannelOrderUploader",
                "开始上报渠道支付订单，云帆订单号=" + request.getCompanyOrderNo()
                        + " 渠道订单号=" + request.getGoogleOrderId()
                        + " 商品ID=" + request.getProductId());
        InstanceHolder.getInstance().trackPay(ActionType.ACTION_TYPE_REQ, "渠道支付订单开始上报",
                "channel_order_upload_req",
                "云帆订单号=" + request.getCompanyOrderNo()
                        + " 渠道订单号=" + request.getGoogleOrderId()
                        + " 商品ID=" + request.getProductId());

        HttpClient.getInstance().execute(ApiCalls.uploadChannelOrder(request), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // The cast expects the client to deliver a DataResponse. A null response or null
                // data leaves info null, which means no local consume and a consumptionState of -1
                // in the logs.
                DataResponse response = (DataResponse) data;
                ChannelConsumeInfo info = response == null ? null : (ChannelConsumeInfo) response.data;
                boolean shouldConsume = info != null && info.shouldConsume();
                int consumptionState = info == null ? -1 : info.consumptionState;
                AppLogger.getDefault().info("ChannelOrderUploader",
                        "渠道支付订单上报成功，云帆订单号=" + request.getCompanyOrderNo()
                                + " consumptionState=" + consumptionState);
                InstanceHolder.getInstance().trackPay(ActionType.ACTION_TYPE_RESP, "渠道支付订单上报成功",
                        "channel_order_upload_suc",
                        "云帆订单号=" + request.getCompanyOrderNo()
                                + " consumptionState=" + consumptionState);

                // Dispatch and the uploaded mark run before the consume decision, so both happen
                // whatever the server says about consumption.
                ComponentDispatcher.getInstance().dispatchPaySuccess(request, context);
                ReceiptOrderStore.markUploaded(context, request);

                // 仅在服务端确认可消费时才执行本地兜底消费
                if (shouldConsume) {
                    AppLogger.getDefault().info("ChannelOrderUploader",
                            "服务端返回可消费状态，开始本地消费保底同步，云帆订单号=" + request.getCompanyOrderNo());
                    InstanceHolder.getInstance().trackPay(ActionType.ACTION_TYPE_API, "渠道本地消费保底同步",
                            "channel_order_consume_local",
                            "云帆订单号=" + request.getCompanyOrderNo()
                                    + " purchaseToken=" + receipt.purchaseToken);
                    consumeLocally(receipt);
                } else {
                    AppLogger.getDefault().info("ChannelOrderUploader",
                            "跳过本地消费，服务端已处理发货/消费，云帆订单号="
                                    + request.getCompanyOrderNo()
                                    + " consumptionState=" + consumptionState);
                    InstanceHolder.getInstance().trackPay(ActionType.ACTION_TYPE_CALLBACK, "跳过渠道本地消费",
                            "channel_order_skip_consume",
                            "云帆订单号=" + request.getCompanyOrderNo()
                                    + " consumptionState=" + consumptionState);
                }

                // The caller gets success whether consumeLocally ran, bailed out early or was
                // skipped entirely.
                if (callback != null) {
                    callback.onSuccess();
                }
                // Reconciliation is scheduled after every successful upload, for every
                // consumptionState.
                ChannelOrderReconciler.scheduleReconcile(context);
            }

            @Override
            public void onFailure(XJNetworkException e) {
                // A null exception gives an empty reason here, yet the callback still gets a
                // fallback message. A message containing "malformed JSON" gets an extra hint
                // appended for the logs only, while the callback receives the raw message.
                String reason = e == null ? "" : e.getMessage();
                if (reason != null && reason.contains("malformed JSON")) {
                    reason = reason + "（服务端返回体为空或非标准 JSON，请确认 /gateway/googlePaymentCallback.jhtml 已返回加密后的 JSON）";
                }
                AppLogger.getDefault().error("ChannelOrderUploader",
                        "渠道支付订单上报失败，云帆订单号=" + request.getCompanyOrderNo()
                                + " 原因=" + reason);
                InstanceHolder.getInstance().trackPay(ActionType.ACTION_TYPE_RESP, "渠道支付订单上报失败",
                        "channel_order_upload_fail",
                        "云帆订单号=" + request.getCompanyOrderNo() + " 原因=" + reason);
                if (callback != null) {
                    callback.onFailure(new XJBaseException(e == null ? "上报失败" : e.getMessage()));
                }
            }
        });
    }

    /**
     * 通过当前渠道 provider 完成本地消费，需要当前前台 Activity。
     */
    private static void consumeLocally(ChannelPayReceipt receipt) {
        // Each missing prerequisite returns with a logged reason, and the caller is never told.
        // For example, a valid token with no foreground Activity still counts as a successful
        // upload, and nothing is consumed.
        if (receipt == null || TextUtils.isEmpty(receipt.purchaseToken)) {
            AppLogger.getDefault().error("ChannelOrderUploader", "本地消费跳过：purchaseToken 为空");
            return;
        }
        IGameChannelProvider provider = ChannelManager.getInstance().getProvider();
        // The no-op provider is treated as unavailable, exactly like null.
        if (provider == null || (provider instanceof NoopGameChannelProvider)) {
            AppLogger.getDefault().error("ChannelOrderUploader", "本地消费跳过：渠道 Provider 不可用");
            return;
        }
        Activity activity = ActivityTracker.getInstance().getActivity();
        if (activity == null) {
            AppLogger.getDefault().error("ChannelOrderUploader", "本地消费跳过：当前无前台 Activity");
            return;
        }
        AppLogger.getDefault().info("ChannelOrderUploader",
                "调用渠道 consume，purchaseToken=" + receipt.purchaseToken);
        // Only the purchase token is passed on, and the outcome of the consume call is not
        // observed here.
        provider.consumeChannelPurchase(activity, receipt.purchaseToken);
    }

    /** 上报回调 */
    public interface UploadCallback {
        /**
         * Runs after dispatch, the uploaded mark and the consume decision have all happened.
         */
        void onSuccess();

        /**
         * Receives either the invalid-argument error or an error wrapping the network exception's
         * message.
         */
        void onFailure(XJBaseException e);
    }
}
