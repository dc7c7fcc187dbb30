package com.calvira.sdk;

/**
 * The buttons of the login home's "other ways" row (OtherLoginView).
 */
public enum OtherLoginType {
    TYPE_OTHER_LOGIN__WECHAT,
    TYPE_OTHER_LOGIN__CUSTOM,
    TYPE_OTHER_LOGIN_TAPTAP,
    TYPE_OTHER_LOGIN_DOUYIN,
    TYPE_OTHER_LOGIN_OVERSEA,
    TYPE_OTHER_LOGIN_ACCOUNT,
    TYPE_OTHER_LOGIN_TEST_ACCOUNT,
    TYPE_OTHER_LOGIN_HOME,
    TYPE_OTHER_LOGIN_VISITOR
}
