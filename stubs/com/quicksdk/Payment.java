/*
 * Stand-in for com.quicksdk.Payment from the QuickSDK Android SDK (a vendor jar no registry
 * serves): the channel's cashier. Billing is not rebuilt, so nothing is ever paid by itself:
 *
 * - pay fails at once (PayNotifier onFailed) while Sdk.init has not succeeded, while no channel
 *   account is signed in, or for an order without a positive amount. Otherwise the order waits
 *   in the cashier (getPendingOrder) undecided.
 * - Only a test's own call setPayResult(PAID / CANCELLED / FAILED) decides it: the waiting order
 *   is reported with that result at once; when no order waits, the result is kept for the next
 *   order given to pay. Each call decides one order. A paid order gets a channel order id derived
 *   from the account, the order's fields and a serial number, and is reported with the order's
 *   own cpOrderID and extrasParams.
 * - A new order given while one waits takes its place (the player closed the first cashier).
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.PayNotifier;

public class Payment {

    /** How the player's payment ends. */
    public enum Result { PAID, CANCELLED, FAILED }

    private static final Payment INSTANCE = new Payment();

    private OrderInfo pendingOrder;
    private String pendingUid;
    private Result decidedResult;
    private int serial;

    private Payment() {
    }

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        QuickSDK.getInstance().attach(activity);
        String cpOrderId = orderInfo == null ? null : orderInfo.getCpOrderID();
        UserInfo user = User.getInstance().currentUser();
        String refusal = null;
        if (!Sdk.getInstance().isInitialized()) {
            refusal = "QuickSDK is not initialized";
        } else if (user == null) {
            refusal = "no channel account is signed in";
        } else if (orderInfo == null || !(orderInfo.getAmount() > 0)) {
            refusal = "the order has no amount";
        }
        if (refusal != null) {
            Log.w(QuickSDK.TAG, "pay refused: " + refusal);
            PayNotifier notifier = QuickSDK.getInstance().payNotifier();
            if (notifier != null) {
                notifier.onFailed(cpOrderId, refusal, "");
            }
            return;
        }
        Result result;
        synchronized (this) {
            pendingOrder = orderInfo;
            pendingUid = user.getUID();
            result = decidedResult;
            decidedResult = null;
        }
        Log.i(QuickSDK.TAG, "pay waiting: cpOrder=" + cpOrderId + " goods=" + orderInfo.getGoodsID()
                + " amount=" + orderInfo.getAmount() + " role="
                + (roleInfo == null ? null : roleInfo.getGameRoleID()));
        if (result != null) {
            setPayResult(result);
        }
    }

    /** A test's own decision of one payment: the waiting order, or else the next one. */
    public static void setPayResult(Result result) {
        OrderInfo order;
        String uid;
        int orderSerial;
        synchronized (INSTANCE) {
            order = INSTANCE.pendingOrder;
            uid = INSTANCE.pendingUid;
            if (order == null) {
                INSTANCE.decidedResult = result;
                return;
            }
            INSTANCE.pendingOrder = null;
            INSTANCE.pendingUid = null;
            orderSerial = ++INSTANCE.serial;
        }
        PayNotifier notifier = QuickSDK.getInstance().payNotifier();
        Log.i(QuickSDK.TAG, "pay " + result + ": cpOrder=" + order.getCpOrderID());
        if (notifier == null) {
            return;
        }
        switch (result) {
            case PAID:
                String sdkOrderId = "QK" + QuickSDK.sha256Hex(uid + "|" + order.getCpOrderID()
                        + "|" + order.getGoodsID() + "|" + order.getCount() + "|"
                        + order.getAmount() + "|" + orderSerial).substring(0, 24);
                notifier.onSuccess(sdkOrderId, order.getCpOrderID(), order.getExtrasParams());
                break;
            case CANCELLED:
                notifier.onCancel(order.getCpOrderID());
                break;
            default:
                notifier.onFailed(order.getCpOrderID(), "channel payment failed", "");
                break;
        }
    }

    /** The order waiting in the cashier for a decision, or null. */
    public static OrderInfo getPendingOrder() {
        synchronized (INSTANCE) {
            return INSTANCE.pendingOrder;
        }
    }
}
