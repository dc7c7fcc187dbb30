/*
 * Encrypts a string with Triple DES, using the key, IV and cipher transformation that init copies
 * from Config2, and returns the ciphertext as Base64. init must run first; otherwise the fields
 * are null and encrypt returns null.
 */
package com.belronia.sdk.analysis;

import android.app.Application;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesEncryptor implements Encryptor {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public String key;
    public String iv;
    public String transformation;

    @Override
    public void init(Application application) {
        key = Config2.key;
        iv = Config2.iv;
        transformation = Config2.transformation;
    }


    @Override
    public String encrypt(String content) {
        try {
            // The key string's bytes, in the platform default charset, form the DESede key;
            // DESedeKeySpec needs at least 24 bytes.
            DESedeKeySpec dks = new DESedeKeySpec(key.getBytes());
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("desede");
            SecretKey secretKey = secretKeyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance(transformation);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            byte[] encryptedBytes = cipher.doFinal(StringBytesConverter.toBytes(content, CHARSET));
            return Base64Encoder.encode(encryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
