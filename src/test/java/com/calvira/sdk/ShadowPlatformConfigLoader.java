package com.calvira.sdk;

import android.content.Context;

import com.calvira.sdk.entity.XJConfigParam;
import com.calvira.sdk.entity.type.XJPlatformType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: what a decrypted platform config gives (the platform issues it encrypted; none is
 * made here). Until a test supplies one, the loader answers null, as the real one does on a
 * machine without an issued config. Use with
 * {@code @Config(shadows = ShadowPlatformConfigLoader.class,
 * instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")}.
 */
@Implements(PlatformConfigLoader.class)
public class ShadowPlatformConfigLoader {

    private static XJConfigParam param;

    /** The config the platform would issue for this game, its server at apiUrl. */
    public static void supply(String apiUrl) {
        XJConfigParam p = new XJConfigParam();
        p.apiUrl = apiUrl;
        p.systemId = "1";
        p.perfix = "XJ";
        p.introduction = "1001";
        param = p;
    }

    public static void reset() {
        param = null;
    }

    @Implementation
    protected static XJConfigParam loadConfigParam(Context context, XJPlatformType platformType, String appKey) {
        return param;
    }
}
