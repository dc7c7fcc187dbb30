/*
 * Answer to a query for pending purchases: the receipts found, which may be none, or an error.
 */
package com.calvira.sdk.base.channel;

import com.calvira.sdk.base.exception.XJBaseException;

import java.util.List;

public interface ChannelPurchaseQueryCallback {
    void onPurchases(List<ChannelPayReceipt> purchases);

    void onFailed(XJBaseException e);
}
