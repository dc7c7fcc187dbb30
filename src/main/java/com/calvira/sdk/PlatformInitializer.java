package com.calvira.sdk;

import com.calvira.sdk.entity.type.XJPlatformType;

/**
 * Registers the component adapters the platform ships with, so that ComponentDispatcher hands
 * them the SDK's events from application start on.
 */
public class PlatformInitializer {

    public static void init(XJPlatformType platformType) {
        switch (platformType) {
            case XJ_PLATFORM_TYPE_HF:
                // The game hears its tracking events (login, register, logout, orders) through
                // AuthCallBack.onTrackEvents.
                ComponentDispatcher.getInstance().register(new TrackingReporter());
                break;
        }
    }
}
