package com.calvira.sdk.base.channel;

import android.app.Application;

/**
 * Tells how the app is packaged: a third-party channel pack runs with the channel pack's
 * Application (XJChannelApplication or a subclass of it).
 */
public final class ChannelProbe {
    private static final String CHANNEL_APPLICATION = "com.calvira.sdk.channel.pack.XJChannelApplication";

    private ChannelProbe() {
    }

    public static boolean isThirdPartyChannelPack() {
        Application application = currentApplication();
        for (Class<?> c = application == null ? null : application.getClass(); c != null; c = c.getSuperclass()) {
            if (CHANNEL_APPLICATION.equals(c.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The running Application, read from ActivityThread by reflection; null if it cannot be read.
     */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
