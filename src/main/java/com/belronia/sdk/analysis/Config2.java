package com.belronia.sdk.analysis;

/**
 * Settings of the analytics module. key (24 bytes), iv (8 bytes) and transformation are the DES3
 * settings the events are encrypted with; the analytics server decrypts with the same ones.
 * apiUrl is the analytics server; the platform config's sdkCrashUrl replaces it at init.
 */
public final class Config2 {
    public static boolean debug = false;
    public static String apiUrl = "";
    public static String key = "XJAnalysisDes3Key2024abc";
    public static String iv = "XJiv2024";
    public static String transformation = "DESede/CBC/PKCS5Padding";
}
