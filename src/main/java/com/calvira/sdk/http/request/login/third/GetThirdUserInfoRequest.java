package com.calvira.sdk.http.request.login.third;

/**
 * Look-up of the platform user behind a third-party login code.
 */
public class GetThirdUserInfoRequest {
    private String code;
    private String typeId;

    public void setCode(String code) {
        this.code = code;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
