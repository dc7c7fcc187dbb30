package com.calvira.sdk;

import android.text.TextUtils;

import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;

/**
 * The exclusive step of the post-login chain: when the platform config switches it on
 * (exclusiveStatus "100") and gives a QR address, every login passes the QR page
 * (OnlineHeartQrActivity) before the game gets its callback.
 */
public class ExclusiveRule {

    private ExclusiveRule() {
    }

    public static boolean isRequired(UserInfo userInfo) {
        Config config = SdkConfig.config;
        return userInfo != null
                && config != null
                && "100".equals(config.exclusiveStatus)
                && !TextUtils.isEmpty(config.exclusiveQrUrl);
    }

    /**
     * The address of the QR to show, or null without a config.
     */
    public static String getContent() {
        Config config = SdkConfig.config;
        return config == null ? null : config.exclusiveQrUrl;
    }
}
