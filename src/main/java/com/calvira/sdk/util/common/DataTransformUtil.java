package com.calvira.sdk.util.common;

import java.security.SecureRandom;

public class DataTransformUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random lower-case letter from a to z.
     */
    public static char getRandomCharacter() {
        return (char) ('a' + RANDOM.nextInt(26));
    }
}
