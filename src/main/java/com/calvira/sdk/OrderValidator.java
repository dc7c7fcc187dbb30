package com.calvira.sdk;

import android.text.TextUtils;

import com.calvira.sdk.http.request.BuildOrderRequest;

/**
 * Checks a game order before the cashier opens: it must name the order, the amount, the product
 * and the role and server the goods go to.
 */
public final class OrderValidator {

    private OrderValidator() {
    }

    /** The first missing part of the order as a message for the player, or "" for a valid order. */
    public static String validate(BuildOrderRequest request) {
        if (request == null) {
            return "订单为空";
        }
        if (TextUtils.isEmpty(request.getCompanyOrderNo())) {
            return "订单号不能为空";
        }
        if (request.getAmount() <= 0) {
            return "订单金额必须大于0";
        }
        if (TextUtils.isEmpty(request.getProductName())) {
            return "商品名称不能为空";
        }
        if (TextUtils.isEmpty(request.getProductId())) {
            return "商品ID不能为空";
        }
        if (TextUtils.isEmpty(request.getGamersRoleId())) {
            return "角色ID不能为空";
        }
        if (TextUtils.isEmpty(request.getServerNum())) {
            return "区服ID不能为空";
        }
        return "";
    }
}
