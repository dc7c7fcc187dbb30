package com.calvira.sdk.constant;

/**
 * Screen orientation the game passes at init (same value as Android's portrait orientation).
 */
public class ScreenType {
    public static final int SCREEN_PORTRAIT = 1;
}
