package com.calvira.sdk.entity.type;

/**
 * The ways to log in. The int is the typeId sent to the server and kept with a saved user.
 */
public enum LoginType {
    AUTO(0),
    NORMAL(1),
    VALID_CODE(2),
    ALI(3),
    WEIXIN(4),
    TAPTAP(5),
    DOUYIN(6),
    PHONE(7),
    EMAIL(8),
    VISITOR(9),
    BtBox(10),
    TEST_ACCOUNT(11);

    private final int loginType;

    LoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * The type with the given typeId, or null when there is none.
     */
    public static LoginType getLoginTypeForType(int type) {
        for (LoginType value : values()) {
            if (value.loginType == type) {
                return value;
            }
        }
        return null;
    }
}
