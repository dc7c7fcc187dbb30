package com.calvira.sdk.base.login;

/**
 * A user as a third-party or channel login hands it over: a token, or only a code that the
 * server turns into the third-party id, plus the names the channel knows.
 */
public class XJUserInfo {
    public int typeId;
    public String token;
    public String code;
    public String thirdPartyNo;
    public String loginId;
    public String loginName;
    public String nickName;

    /**
     * True when only a code came back, so the third-party id must be fetched with it.
     */
    public boolean needResolveThirdPartyNo() {
        return (thirdPartyNo == null || thirdPartyNo.isEmpty()) && code != null && !code.isEmpty();
    }

    public String resolveThirdPartyCode() {
        return code;
    }
}
