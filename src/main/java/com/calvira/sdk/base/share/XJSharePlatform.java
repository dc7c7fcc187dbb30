package com.calvira.sdk.base.share;

/**
 * A share channel. getType() is the number the platform server uses for it (sharingPlatform in the
 * share config list, shareType in the share report).
 */
public enum XJSharePlatform {
    SHARE_PLATFORM_WX(1),
    SHARE_PLATFORM_WB(2),
    SHARE_PLATFORM_LINK(3),
    SHARE_PLATFORM_XHS(4),
    SHARE_PLATFORM_DY(5),
    SHARE_PLATFORM_QQ(6);

    private final int type;

    XJSharePlatform(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
