/*
 * Holds one order as a mutable bean that callers fill through setters, and exposes its order
 * number and amount under the names the IOrderInfo interface asks for. No setter checks its input,
 * so null, empty or negative values are stored as given. Many fields have only a setter, so
 * nothing in this class reads them back. screenType is a public field that is assigned directly
 * instead. Because the class is Serializable, the whole order can be passed wherever a
 * Serializable value is required.
 */
package com.calvira.sdk.http.request;

import com.calvira.sdk.base.entity.IOrderInfo;

import java.io.Serializable;

/**
 * A game order: what is bought, by whom, for which role, plus the device facts the pay page
 * checks.
 */
public class BuildOrderRequest implements Serializable, IOrderInfo {
    /**
     * The order amount as a whole number. getPrice turns it into the text form that IOrderInfo
     * returns, so 600 becomes "600".
     */
    private long amount;
    /**
     * getCompanyOrderId returns this same field, so setCompanyOrderNo changes what both getters
     * report.
     */
    private String companyOrderNo;
    private String payType;
    private String productName;
    private String productId;
    private String companyGameId;
    private String companyServerName;
    private String extra;
    private String gameId;
    private String gameName;
    private String gamersGrade;
    private String gamersRole;
    private String gamersRoleId;
    private String loginId;
    private String loginName;
    private String resourceId;
    private String serverName;
    private String serverNum;
    private String userNo;
    private String googleOrderId;
    /**
     * orderid is a separate field from companyOrderNo. getCompanyOrderId reads only
     * companyOrderNo, so setting orderid never changes the reported order id.
     */
    private String orderid;
    private String pid;
    private String introduction;
    private String mac;
    private String idfa;
    private String imei;
    private String systemId;
    /**
     * versionCode is an int, so it reads 0 when never set, while the string fields read null.
     */
    private int versionCode;
    private String sdkVersion;
    private String sdkVersionNumber;
    private String apiVersionNumber;
    private String userCount;
    private String platform;
    /**
     * The is* flags are strings, not booleans, so whatever text the caller sets is kept unchanged,
     * with no true/false parsing.
     */
    private String isLightsensing;
    private String isCall;
    private String isSimulator;
    private String isMessage;
    /**
     * screenType is public and has no setter, so callers assign it directly. It defaults to 0.
     */
    public int screenType;

    public long getAmount() {
        return amount;
    }

    /**
     * Any long is accepted, including zero or a negative value. Nothing here rejects an unpriced
     * order.
     */
    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getCompanyOrderNo() {
        return companyOrderNo;
    }

    public void setCompanyOrderNo(String companyOrderNo) {
        this.companyOrderNo = companyOrderNo;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCompanyGameId() {
        return companyGameId;
    }

    public void setCompanyGameId(String companyGameId) {
        this.companyGameId = companyGameId;
    }

    public String getCompanyServerName() {
        return companyServerName;
    }

    public void setCompanyServerName(String companyServerName) {
        this.companyServerName = companyServerName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGamersGrade() {
        return gamersGrade;
    }

    public void setGamersGrade(String gamersGrade) {
        this.gamersGrade = gamersGrade;
    }

    public String getGamersRole() {
        return gamersRole;
    }

    public void setGamersRole(String gamersRole) {
        this.gamersRole = gamersRole;
    }

    public String getGamersRoleId() {
        return gamersRoleId;
    }

    public void setGamersRoleId(String gamersRoleId) {
        this.gamersRoleId = gamersRoleId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerNum() {
        return serverNum;
    }

    public void setServerNum(String serverNum) {
        this.serverNum = serverNum;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    /** The channel's own order number of a paid channel order. */
    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSdkVersionNumber(String sdkVersionNumber) {
        this.sdkVersionNumber = sdkVersionNumber;
    }

    public void setApiVersionNumber(String apiVersionNumber) {
        this.apiVersionNumber = apiVersionNumber;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setIsLightsensing(String isLightsensing) {
        this.isLightsensing = isLightsensing;
    }

    public void setIsCall(String isCall) {
        this.isCall = isCall;
    }

    public void setIsSimulator(String isSimulator) {
        this.isSimulator = isSimulator;
    }

    public void setIsMessage(String isMessage) {
        this.isMessage = isMessage;
    }

    @Override
    public String getCompanyOrderId() {
        // Answers the IOrderInfo contract from companyOrderNo. It returns null when that field was
        // never set.
        return companyOrderNo;
    }

    @Override
    public String getPrice() {
        // String.valueOf gives plain decimal digits with no unit or separator: an amount of 1999
        // gives "1999", and an unset amount gives "0".
        return String.valueOf(amount);
    }
}
