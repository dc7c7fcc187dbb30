/*
 * Carries a new account's registration fields, with the visitor field set for a visitor account.
 * Because it is Serializable, the whole request can be stored or handed on as one value. Password,
 * input mailbox and phone, login name, typeId and ywPwd have getters and can be read back. The
 * remaining fields have only setters in this class.
 */
package com.calvira.sdk.http.request.login;

import java.io.Serializable;

/**
 * Registration of a new account (also a visitor account).
 */
public class RegisterRequest implements Serializable {
    private String loginPwd;
    /**
     * inputBindEmail and inputMobileNo are separate from bindEmail and bindMobileNo. Nothing here
     * copies one field of a pair into the other, so each must be set on its own.
     */
    private String inputBindEmail;
    private String inputMobileNo;
    private String loginName;
    /**
     * typeId is an int here and reads 0 when unset. UserInfoRequest keeps its typeId as a string
     * instead.
     */
    private int typeId;
    private String ywPwd;
    private String areaCode;
    private String bindEmail;
    private String bindMobileNo;
    /**
     * message is stored as given, with no length or content check.
     */
    private String message;
    private String overseaIpStatus;
    private String sourceid;
    /**
     * visitor is a string, not a boolean, so whether an account counts as a visitor rests on the
     * exact text the caller sets.
     */
    private String visitor;

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getInputBindEmail() {
        return inputBindEmail;
    }

    public void setInputBindEmail(String inputBindEmail) {
        this.inputBindEmail = inputBindEmail;
    }

    public String getInputMobileNo() {
        return inputMobileNo;
    }

    public void setInputMobileNo(String inputMobileNo) {
        this.inputMobileNo = inputMobileNo;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getYwPwd() {
        return ywPwd;
    }

    public void setYwPwd(String ywPwd) {
        this.ywPwd = ywPwd;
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

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOverseaIpStatus(String overseaIpStatus) {
        this.overseaIpStatus = overseaIpStatus;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public void setVisitor(String visitor) {
        this.visitor = visitor;
    }
}
