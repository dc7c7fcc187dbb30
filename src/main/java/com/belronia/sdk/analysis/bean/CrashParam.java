/*
 * Crash details passed to IAnalysis.onCrashEvent; every field is plain text and stays null until
 * set.
 */
package com.belronia.sdk.analysis.bean;

public final class CrashParam {
    public String errorCode;
    public String errorMessage;
    public String errorTrace;
    public String crashType;
    public String serverId;
    public String playerId;
    public String remark;
    public String ext;
}
