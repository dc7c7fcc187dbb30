package com.calvira.sdk.entity.type;

/**
 * How a login page ended; the int, as a string, is the result action passed back.
 */
public enum LoginResultType {
    LOGIN_RESULT_TYPE_SUC(100),
    LOGIN_RESULT_TYPE_FAIL(101),
    LOGIN_RESULT_TYPE_CANCEL(102);

    private final int resultType;

    LoginResultType(int resultType) {
        this.resultType = resultType;
    }

    public int getResultType() {
        return resultType;
    }
}
