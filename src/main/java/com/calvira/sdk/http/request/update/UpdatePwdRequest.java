/*
 * Carries a password change: the current and new passwords with the account's mailbox, phone and
 * user number. Only the two password fields have getters, so they alone can be read back from the
 * object. Every field stays null until set.
 */
package com.calvira.sdk.http.request.update;

/**
 * Password change; passwords travel encoded (PasswordEncoder).
 */
public class UpdatePwdRequest {
    private String loginPwd;
    /**
     * newLoginPwd is kept apart from loginPwd, and nothing here checks that the two differ.
     */
    private String newLoginPwd;
    private String bindEmail;
    private String phone;
    private String userNo;

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getNewLoginPwd() {
        return newLoginPwd;
    }

    public void setNewLoginPwd(String newLoginPwd) {
        this.newLoginPwd = newLoginPwd;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }
}
