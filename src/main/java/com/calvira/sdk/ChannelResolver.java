package com.calvira.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.calvira.sdk.base.channel.ChannelProbe;
import com.calvira.sdk.exception.BaseXJException;

/**
 * The channel number the SDK reports under: in a channel pack the channel's own id when it names
 * one, otherwise the channel given in the platform config.
 */
public class ChannelResolver {

    public static String resolve(Context context, String channelNo) throws BaseXJException {
        String channel = channelNo;
        if (ChannelProbe.isThirdPartyChannelPack()) {
            String channelId = ThirdPartyChannelAdapter.getInstance().getChannelId();
            if (!TextUtils.isEmpty(channelId)) {
                channel = channelId;
            }
        }
        if (TextUtils.isEmpty(channel)) {
            throw new BaseXJException("渠道号为空，请检查平台配置");
        }
        return channel;
    }
}
