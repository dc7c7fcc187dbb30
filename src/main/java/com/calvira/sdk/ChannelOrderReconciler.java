/*
 * Recovers channel purchases whose orders have not yet reached the server. scheduleReconcile
 * queues one delayed run on the main thread, and any earlier pending run is cancelled first.
 * runReconcile then replays order requests saved in ReceiptOrderStore. After that it asks the
 * channel provider for unconsumed purchases and uploads each one through ChannelOrderUploader. The
 * static delayedRunnable is the only shared state. A failed upload calls scheduleReconcile again,
 * which starts a fresh 10-second round.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calvira.sdk.base.channel.ChannelPayReceipt;
import com.calvira.sdk.base.channel.ChannelPurchaseQueryCallback;
import com.calvira.sdk.base.channel.IGameChannelProvider;
import com.calvira.sdk.base.channel.NoopGameChannelProvider;
import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.http.request.BuildOrderRequest;

import java.util.List;

/**
 * 渠道补单检查器。
 *
 * <p>延迟 10 秒触发，做两件事：
 * <ol>
 *   <li>重放本地存储的待上报订单。</li>
 *   <li>查询渠道侧未消耗购买，对每笔生成订单请求并补上报。</li>
 * </ol>
 */
public abstract class ChannelOrderReconciler {

    /**
     * Bound to the main looper, so the delayed check always runs on the main thread, whatever
     * thread scheduled it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The run that is currently queued, or null once it has started. A new schedule uses it to
     * remove the earlier run, so this class keeps at most one delayed check queued.
     */
    private static Runnable delayedRunnable;

    /**
     * 安排延时补单检查（10 秒）。
     *
     * @param context 应用 Context
     */
    public static void scheduleReconcile(Context context) {
        // A null context schedules nothing.
        if (context == null) {
            return;
        }
        // Checked when scheduling and checked again in runReconcile, because the channel state can
        // change during the 10 seconds.
        if (!ChannelManager.getInstance().isEnabled()) {
            return;
        }
        // 使用 Application Context 避免 Activity 泄漏
        final Context appContext = context.getApplicationContext();
        // Each call restarts the 10-second window. For example, calls at 0 s and 4 s give a single
        // run at 14 s.
        if (delayedRunnable != null) {
            mainHandler.removeCallbacks(delayedRunnable);
        }
        AppLogger.getDefault().info("ChannelOrderReconcile", "已安排 10 秒后补单检查");
        EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_API, "安排延迟补单检查",
                "channel_reconcile_delay_schedule", "延迟毫秒=10000");
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared before the work starts, so an upload failure inside this run queues a
                // new runnable instead of removing this finished one.
                delayedRunnable = null;
                AppLogger.getDefault().info("ChannelOrderReconcile", "延迟补单检查开始执行");
                EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_API, "延迟补单检查开始",
                        "channel_reconcile_delay_start", "");
                runReconcile(appContext);
            }
        };
        // 10000 ms is the delay reported as 延迟毫秒=10000 in the event above.
        mainHandler.postDelayed(delayedRunnable, 10000L);
    }

    /**
     * 立即执行补单检查。
     */
    static void runReconcile(Context appContext) {
        // runReconcile can be called directly or from the delayed runnable. It repeats the null
        // and enabled checks because a direct call skips scheduleReconcile.
        if (appContext == null) {
            return;
        }
        if (!ChannelManager.getInstance().isEnabled()) {
            return;
        }
        IGameChannelProvider provider = ChannelManager.getInstance().getProvider();
        // The no-op provider counts as no channel, so even the local replay is skipped.
        if (provider == null || provider instanceof NoopGameChannelProvider) {
            AppLogger.getDefault().warn("ChannelOrderReconcile", "补单跳过：渠道 Provider 不可用");
            return;
        }
        AppLogger.getDefault().info("ChannelOrderReconcile", "开始补单检查");
        EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_REQ, "渠道补单检查开始",
                "channel_reconcile_start", "");
        // Step 1: 重放本地存储的待上报订单
        retryLocalReceipts(appContext, provider);
        // Step 2: 查询渠道侧未消耗交易（需要前台 Activity）
        Activity activity = ActivityTracker.getInstance().getActivity();
        // The local replay above has already run at this point. Only the channel query needs an
        // Activity, and this branch does not reschedule it.
        if (activity == null) {
            AppLogger.getDefault().warn("ChannelOrderReconcile", "查询渠道未消耗订单跳过：当前无前台 Activity");
            return;
        }
        AppLogger.getDefault().info("ChannelOrderReconcile", "开始查询渠道侧未消耗购买");
        provider.queryPendingPurchases(activity, new ChannelPurchaseQueryCallback() {
            @Override
            public void onPurchases(List<ChannelPayReceipt> purchases) {
                // A null list and an empty list are treated the same.
                if (purchases == null || purchases.isEmpty()) {
                    AppLogger.getDefault().info("ChannelOrderReconcile", "渠道侧无待处理购买");
                    EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_RESP, "渠道补单查询无待处理订单",
                            "channel_reconcile_query_empty", "");
                    return;
                }
                AppLogger.getDefault().info("ChannelOrderReconcile", "渠道侧查到待处理购买 "
                        + purchases.size() + " 笔");
                EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_RESP, "渠道补单查到待处理订单",
                        "channel_reconcile_query_suc", "数量=" + purchases.size());
                for (ChannelPayReceipt receipt : purchases) {
                    // A purchase that toOrderRequest cannot turn into a request (it returns null)
                    // is skipped without a log line.
                    BuildOrderRequest request = ReceiptOrderStore.toOrderRequest(appContext, receipt);
                    if (request != null) {
                        AppLogger.getDefault().info("ChannelOrderReconcile", "补单准备上报，星河订单号="
                                + request.getCompanyOrderNo() + " purchaseToken=" + receipt.purchaseToken);
                        // Each upload starts on its own, so one purchase failing does not stop the
                        // loop over the rest.
                        uploadReceipt(appContext, provider, request, receipt);
                    }
                }
            }

            @Override
            public void onFailed(XJBaseException e) {
                // The exception may be null, and the reason then becomes an empty string.
                String reason = e != null ? e.getMessage() : "";
                AppLogger.getDefault().warn("ChannelOrderReconcile", "查询渠道未消耗订单失败：" + reason);
                EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_RESP, "渠道补单查询失败",
                        "channel_reconcile_query_fail", "原因=" + reason);
            }
        });
    }

    /**
     * 重放本地存储的待上报订单。
     */
    private static void retryLocalReceipts(Context context, IGameChannelProvider provider) {
        // The returned list is used without a null check, so loadPending must return an empty list
        // when nothing is stored.
        List<BuildOrderRequest> pending = ReceiptOrderStore.loadPending(context);
        if (pending.isEmpty()) {
            AppLogger.getDefault().debug("ChannelOrderReconcile", "本地无待上报订单");
            return;
        }
        AppLogger.getDefault().info("ChannelOrderReconcile", "本地待上报订单 "
                + pending.size() + " 笔，开始重试上报");
        EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_API, "补单重试本地待上报订单",
                "channel_reconcile_local_retry", "数量=" + pending.size());
        for (BuildOrderRequest request : pending) {
            AppLogger.getDefault().info("ChannelOrderReconcile", "补单重试上报，星河订单号="
                    + request.getCompanyOrderNo());
            // A receipt is rebuilt from the stored request, so the uploader gets both objects,
            // just as it does for freshly queried purchases.
            ChannelPayReceipt receipt = ReceiptOrderStore.toReceipt(request);
            uploadReceipt(context, provider, request, receipt);
        }
    }

    /**
     * 上报单笔订单，失败时重新安排补单检查。
     */
    private static void uploadReceipt(Context context, IGameChannelProvider provider,
                                      BuildOrderRequest request, ChannelPayReceipt receipt) {
        // The result arrives later through the callback. Uploads for several orders may be in
        // flight at once, and each failure calls scheduleReconcile on its own.
        ChannelOrderUploader.getInstance().upload(context, request, receipt, new ChannelOrderUploader.UploadCallback() {
            @Override
            public void onSuccess() {
                AppLogger.getDefault().info("ChannelOrderReconcile", "补单上报成功，星河订单号="
                        + request.getCompanyOrderNo());
                EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "补单上报成功",
                        "channel_reconcile_upload_suc", "星河订单号=" + request.getCompanyOrderNo());
            }

            @Override
            public void onFailure(XJBaseException e) {
                String reason = e != null ? e.getMessage() : "";
                AppLogger.getDefault().warn("ChannelOrderReconcile", "补单上报失败，星河订单号="
                        + request.getCompanyOrderNo() + " 原因=" + reason);
                EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "补单上报失败",
                        "channel_reconcile_upload_fail", "星河订单号=" + request.getCompanyOrderNo() + " 原因=" + reason);
                // 失败后重新安排下一轮补单检查
                scheduleReconcile(context);
            }
        });
    }
}
