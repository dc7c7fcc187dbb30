/*
 * Carries a candidate account's fields for a check made before registration: name, passwords,
 * phone with area code or mailbox, and a source id. Only loginPwd has a getter, so it alone can be
 * read back from the object. typeId is an int that reads 0 when unset, and every string field
 * stays null until set.
 */
package com.calvira.sdk.http.request.login;

/**
 * Check before registering that the account may be registered.
 */
public class CheckRegisterLimitRequest {
    private String loginPwd;
    private String areaCode;
    private String bindEmail;
    private String bindMobileNo;
    private String loginName;
    private String overseaIpStatus;
    private String sourceid;
    private int typeId;
    /**
     * ywPwd is a second password field next to loginPwd. Both are stored as given, and nothing in
     * this class compares them.
     */
    private String ywPwd;

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public void setBindMobileNo(String bindMobileNo) {
        this.bindMobileNo = bindMobileNo;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setOverseaIpStatus(String overseaIpStatus) {
        this.overseaIpStatus = overseaIpStatus;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setYwPwd(String ywPwd) {
        this.ywPwd = ywPwd;
    }
}
