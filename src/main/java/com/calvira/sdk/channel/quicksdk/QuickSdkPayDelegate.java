/*
 * Starts QuickSDK payments and turns their outcomes into ChannelPayCallback calls. bindPayNotifier
 * installs one PayNotifier that reads the callback and order data stored by pay. pay fills an
 * OrderInfo, putting fallbacks in place of empty fields, then hands it with the mapped role to
 * Payment. Each outcome clears payCallback before calling it, so a caller hears at most one result
 * per order.
 */
package com.calvira.sdk.channel.quicksdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.notifier.PayNotifier;
import com.calvira.sdk.base.channel.ChannelPayCallback;
import com.calvira.sdk.base.channel.ChannelPayOrder;
import com.calvira.sdk.base.channel.ChannelPayReceipt;
import com.calvira.sdk.base.exception.XJBaseException;

/**
 * 渠道支付委托，负责拉起渠道收银台与回调桥接
 */
public class QuickSdkPayDelegate {

    private static final String TAG = "QuickSdkPay";

    /**
     * payCallback, pendingCpOrderId and pendingProductId are written by pay and read by the
     * notifier; only payCallback is cleared afterwards.
     */
    private ChannelPayCallback payCallback;
    private String pendingCpOrderId;
    private String pendingProductId;

    /**
     * Both null and "" count as empty, e.g. orDefault("", "1") gives "1".
     */
    private static String orDefault(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    /**
     * Payment outcomes reach payCallback only through the notifier set here; pay itself never
     * installs one.
     */
    public void bindPayNotifier() {
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderId, String cpOrderId, String ext) {
                Log.i(TAG, "pay success sdkOrder=" + sdkOrderId + " cpOrder=" + cpOrderId);
                ChannelPayCallback cb = payCallback;
                payCallback = null;
                if (cb == null) return;
                ChannelPayReceipt receipt = new ChannelPayReceipt();
                receipt.thirdOrderId = sdkOrderId;
                // The SDK order id fills both the third-party id and the purchase token.
                receipt.purchaseToken = sdkOrderId;
                // An empty cpOrderId from the SDK falls back to the order id remembered by pay.
                receipt.developerPayload = TextUtils.isEmpty(cpOrderId) ? pendingCpOrderId : cpOrderId;
                // The product id always comes from the stored order, not from the SDK result.
                receipt.productId = pendingProductId;
                receipt.purchaseData = ext;
                cb.onPaySuccess(receipt);
            }

            @Override
            public void onFailed(String cpOrderId, String message, String trace) {
                ChannelPayCallback cb = payCallback;
                payCallback = null;
                if (cb != null) cb.onPayFailed(new XJBaseException(message));
            }

            @Override
            public void onCancel(String cpOrderId) {
                ChannelPayCallback cb = payCallback;
                payCallback = null;
                if (cb != null) cb.onPayCancel();
            }
        });
    }

    public void pay(Activity activity, ChannelPayOrder payOrder, ChannelPayCallback callback) {
        // A null activity or callback returns without any report; a null order is reported as a
        // failure.
        if (activity == null || callback == null) return;
        if (payOrder == null) {
            callback.onPayFailed(new XJBaseException("quicksdk pay order is null"));
            return;
        }
        payCallback = callback;
        pendingProductId = payOrder.productId;
        // companyOrderNo wins when non-empty, e.g. companyOrderNo "" and preOrderId "P9" give
        // "P9"; if both are empty, "1" is sent at setCpOrderID.
        pendingCpOrderId = !TextUtils.isEmpty(payOrder.companyOrderNo)
                ? payOrder.companyOrderNo : payOrder.preOrderId;

        String goodsId = orDefault(payOrder.productId, "1");
        String goodsName = orDefault(payOrder.productName, "道具");
        // If reading the channel type throws, it stays 0 and the goods name is used as the
        // description.
        int channelType = 0;
        try {
            channelType = Extend.getInstance().getChannelType();
        } catch (Throwable e) {
            Log.w(TAG, "getChannelType failed: " + e.getMessage());
        }
        // productNameModel is only logged here and does not shape the order.
        int productNameModel = QuickSdkConfig.getProductNameModel();
        // Channel type 24 sends "0" as the description; every other value sends the goods name.
        String goodsDesc = channelType == 24 ? "0" : goodsName;
        Log.i(TAG, "pay channelType=" + channelType + " productNameModel=" + productNameModel
                + " goodsId=" + goodsId + " goodsName=" + goodsName + " goodsDesc=" + goodsDesc);

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(orDefault(pendingCpOrderId, "1"));
        orderInfo.setGoodsID(goodsId);
        orderInfo.setGoodsName(goodsName);
        orderInfo.setGoodsDesc(goodsDesc);
        // Non-positive values are replaced: count 0 becomes 1 and amount 0 becomes 0.01, which is
        // sent as both amount and price.
        orderInfo.setCount(payOrder.count > 0 ? payOrder.count : 1);
        double amount = payOrder.amount > 0 ? payOrder.amount : 0.01;
        orderInfo.setAmount(amount);
        orderInfo.setPrice(amount);
        orderInfo.setExtrasParams(orDefault(payOrder.extrasParams, "1"));

        // The mapper accepts a null roleInfo and fills every field with defaults.
        GameRoleInfo gameRoleInfo = QuickSdkRoleMapper.toGameRoleInfo(payOrder.roleInfo);
        Payment.getInstance().pay(activity, orderInfo, gameRoleInfo);
    }

    public void release() {
        payCallback = null;
    }
}
