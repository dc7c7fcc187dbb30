package com.calvira.sdk.base.entity;

/**
 * A user as analytics reports it.
 */
public interface IUserInfo {
    String getXJUserNo();

    String getXJLoginName();
}
