package com.calvira.sdk;

import android.content.Context;

import com.calvira.sdk.entity.Config;

/**
 * Initialises the config-driven modules once the platform config is loaded (AuthManager.initModules):
 * share registers the handlers the config lists, ads pick and initialise their ad network.
 */
public class ModuleInitializer {
    private static final ModuleInitializer INSTANCE = new ModuleInitializer();

    private ModuleInitializer() {
    }

    public static ModuleInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Config config) {
        XJShareManager.getInstance().init(context, config);
        AdsManager.getInstance().init(context);
    }
}
