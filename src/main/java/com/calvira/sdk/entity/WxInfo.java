/*
 * Collects a user's WeChat profile through setters only; no method reads the fields back, so their
 * values are read through JSON serialization by field name. The field names match UserInfo's,
 * except nickName, which UserInfo calls wxNickName.
 */
package com.calvira.sdk.entity;

/**
 * The WeChat profile of a user, stored as JSON in the extra of the user handed to the game.
 */
public class WxInfo {
    private String sex;
    private String city;
    private String country;
    private String province;
    private String headImg;
    /**
     * Serialized under the key nickName, not wxNickName.
     */
    private String nickName;
    private String openId;
    private String sessionKey;
    private String unionId;

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
