/*
 * Optional extra fields of an event passed to IAnalysis.onEvent, all null until set.
 */
package com.belronia.sdk.analysis.bean;

public final class EventParam {
    public String serverId;
    public String playerId;
    public String remark;
    public String ext;
}
