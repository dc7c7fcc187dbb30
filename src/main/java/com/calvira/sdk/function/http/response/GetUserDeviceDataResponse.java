/*
 * A read-only record of one device the account signed in from: creation time as text, device
 * model, login IP, phone and remark. Each field has a getter, and the class has no setters.
 */
package com.calvira.sdk.function.http.response;

/**
 * A device the account signed in from; remark "1" marks this device.
 */
public class GetUserDeviceDataResponse {
    private String createTimeStr;
    private String devicemodel;
    private String loginIp;
    private String phone;
    private String remark;

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public String getDevicemodel() {
        return devicemodel;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemark() {
        return remark;
    }
}
