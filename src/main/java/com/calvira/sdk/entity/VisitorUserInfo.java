package com.calvira.sdk.entity;

/**
 * The visitor account kept beside the logged-in user.
 */
public class VisitorUserInfo extends UserInfo {
}
