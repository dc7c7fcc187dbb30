/*
 * Stand-in for com.quicksdk.Extend from the QuickSDK Android SDK (a vendor jar no registry
 * serves): the channel and product information of the pack. The answers come from the channel
 * settings described in QuickSDK.java (the application's meta-data).
 */
package com.quicksdk;

public class Extend {

    private static final Extend INSTANCE = new Extend();

    private Extend() {
    }

    public static Extend getInstance() {
        return INSTANCE;
    }

    /** The extra parameter the pack was given under this key, or "" when it has none. */
    public String getExtrasConfig(String key) {
        Object value = QuickSDK.getInstance().setting("quicksdk_extra_" + key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The channel's type number, 0 when the pack names none. */
    public int getChannelType() {
        Object value = QuickSDK.getInstance().setting("quicksdk_channel_type");
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
    }
}
