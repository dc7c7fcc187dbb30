package com.calvira.sdk;

/**
 * Encryption of the pay request handed to the platform's pay page, and decryption of the sdkKey
 * the platform issues to a game ("pid_gameId"). Uses the pay key of CryptoHelper's settings, so
 * CryptoHelper.attach must have run.
 */
public abstract class PayRequestEncryptor {

    public static String encrypt(String plain) {
        return CryptoHelper.getInstance().encryptPay(plain);
    }

    public static String decrypt(String encoded) {
        return CryptoHelper.getInstance().decryptPay(encoded);
    }
}
