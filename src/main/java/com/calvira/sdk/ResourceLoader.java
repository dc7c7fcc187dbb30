package com.calvira.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.calvira.sdk.entity.type.XJPlatformType;
import com.calvira.sdk.resource.ReflectResource;

/**
 * Resources themed per platform. init selects the platform's resource-name prefix ("lq" for HF,
 * the prefix of its logo and title art); keys, the theme colour and the button background are
 * then looked up under that prefix in the app's package.
 */
public class ResourceLoader {

    private static final ResourceLoader INSTANCE = new ResourceLoader();

    /** HF's prefix until init is called; HF is also SdkConfig's default platform. */
    private String prefix = "lq";

    private ResourceLoader() {
    }

    public static ResourceLoader getInstance() {
        return INSTANCE;
    }

    public void init(XJPlatformType platformType) {
        switch (platformType) {
            case XJ_PLATFORM_TYPE_HF:
                prefix = "lq";
                break;
        }
    }

    /**
     * The platform's name for a key: "baidu_config" gives "lq_baidu_config" on HF.
     */
    public String getStringKey(String key) {
        return prefix + "_" + key;
    }

    public Drawable getDrawable(Context context, String name) {
        return ReflectResource.getInstance(context).getDrawable(name);
    }

    /**
     * The colour resource "<prefix>_theme_color".
     */
    public int getThemeColor(Context context) {
        int id = context.getResources().getIdentifier(getStringKey("theme_color"), "color", context.getPackageName());
        return context.getResources().getColor(id, context.getTheme());
    }

    /**
     * The drawable "<prefix>_btn_bg".
     */
    public Drawable getButtonBackground(Context context) {
        return getDrawable(context, getStringKey("btn_bg"));
    }
}
