/*
 * The two stored event kinds; EventReporter uploads them in this order, CASH first, and stores
 * name() in the type column.
 */
package com.belronia.sdk.analysis.bean;

public enum EventType {
    EVENT_TYPE_CASH,
    EVENT_TYPE_LOG
}
