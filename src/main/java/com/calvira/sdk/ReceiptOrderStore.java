package com.calvira.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calvira.sdk.base.channel.ChannelPayReceipt;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paid channel orders whose upload the platform has not taken yet, kept by game order number
 * (SharedPreferences), so a later reconciliation uploads them again.
 */
public final class ReceiptOrderStore {
    private static final String PREF_NAME = "channel_paid_orders";
    private static final Gson GSON = new Gson();

    private ReceiptOrderStore() {
    }

    /** Writes what the channel reported for the order into it: the channel's order number. */
    public static void saveReceipt(BuildOrderRequest request, ChannelPayReceipt receipt) {
        if (request == null || receipt == null) {
            return;
        }
        request.setGoogleOrderId(receipt.thirdOrderId);
        if (TextUtils.isEmpty(request.getProductId())) {
            request.setProductId(receipt.productId);
        }
    }

    /** Keeps a paid channel order as waiting for its upload. */
    public static void recordPaidOrder(Context context, BuildOrderRequest request) {
        if (context == null || request == null || TextUtils.isEmpty(request.getCompanyOrderNo())) {
            return;
        }
        prefs(context).edit().putString(request.getCompanyOrderNo(), GSON.toJson(request)).apply();
    }

    /** The platform took the order's upload: it no longer waits. */
    public static void markUploaded(Context context, BuildOrderRequest request) {
        if (context == null || request == null || TextUtils.isEmpty(request.getCompanyOrderNo())) {
            return;
        }
        prefs(context).edit().remove(request.getCompanyOrderNo()).apply();
    }

    /** The paid orders still waiting for their upload; empty when there are none. */
    public static List<BuildOrderRequest> loadPending(Context context) {
        List<BuildOrderRequest> pending = new ArrayList<>();
        if (context == null) {
            return pending;
        }
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            BuildOrderRequest request = parse(entry.getValue());
            if (request != null) {
                pending.add(request);
            }
        }
        return pending;
    }

    /** The channel's receipt of a stored order, rebuilt from what the order kept of it. */
    public static ChannelPayReceipt toReceipt(BuildOrderRequest request) {
        ChannelPayReceipt receipt = new ChannelPayReceipt();
        receipt.thirdOrderId = request.getGoogleOrderId();
        receipt.purchaseToken = request.getGoogleOrderId();
        receipt.developerPayload = request.getCompanyOrderNo();
        receipt.productId = request.getProductId();
        return receipt;
    }

    /**
     * The stored order a channel purchase belongs to (by the game order number it carries), with
     * the purchase written into it; null when no stored order matches.
     */
    public static BuildOrderRequest toOrderRequest(Context context, ChannelPayReceipt receipt) {
        if (context == null || receipt == null || TextUtils.isEmpty(receipt.developerPayload)) {
            return null;
        }
        BuildOrderRequest request = parse(prefs(context).getString(receipt.developerPayload, null));
        saveReceipt(request, receipt);
        return request;
    }

    private static BuildOrderRequest parse(Object json) {
        if (!(json instanceof String)) {
            return null;
        }
        try {
            return GSON.fromJson((String) json, BuildOrderRequest.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
