package com.calvira.sdk;

/**
 * Text helpers for the tracking events.
 */
public class StringHelper {

    /** "" for null, so a JSON key is always present. */
    public static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
