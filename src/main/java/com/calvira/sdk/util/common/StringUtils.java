package com.calvira.sdk.util.common;

public class StringUtils {

    /**
     * True for null, for text that is empty after trimming, and for the text "null" that a JSON
     * or string conversion of a missing value gives.
     */
    public static boolean isNull(String text) {
        return text == null || text.trim().isEmpty() || "null".equalsIgnoreCase(text.trim());
    }
}
