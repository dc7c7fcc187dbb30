package com.calvira.sdk.entity.type;

/**
 * The platform system the game runs on.
 */
public enum XJPlatformType {
    XJ_PLATFORM_TYPE_HF(1);

    private final int platformType;

    XJPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public int getPlatformType() {
        return platformType;
    }
}
