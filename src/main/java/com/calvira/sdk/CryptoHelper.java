package com.calvira.sdk;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The platform protocol's encryption of passwords and order ids. Key, iv and transformation are
 * settings of the project (res/values/strings_net.xml), read by attach when authorization
 * starts; the platform server decrypts with the same settings. Pay requests use their own key
 * (PayRequestEncryptor).
 */
public class CryptoHelper {

    private static final CryptoHelper instance = new CryptoHelper();

    private String transformation;
    private String key;
    private String iv;
    private String payKey;
    private String payIv;

    public static CryptoHelper getInstance() {
        return instance;
    }

    public void attach(Context context) {
        transformation = setting(context, "xj_net_crypto_transformation");
        key = setting(context, "xj_net_crypto_key");
        iv = setting(context, "xj_net_crypto_iv");
        payKey = setting(context, "xj_net_pay_key");
        payIv = setting(context, "xj_net_pay_iv");
    }

    /**
     * Base64 of the encrypted text; null stays null.
     */
    public String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, key, iv, plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Like encrypt, in URL-safe Base64 without padding, because the id travels as a channel
     * order parameter.
     */
    public String encryptOrderId(String orderId) {
        if (orderId == null) {
            return null;
        }
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, key, iv, orderId.getBytes(StandardCharsets.UTF_8)),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    String encryptPay(String plain) {
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, payKey, payIv, plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    String decryptPay(String encoded) {
        return new String(crypt(Cipher.DECRYPT_MODE, payKey, payIv, Base64.decode(encoded, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private byte[] crypt(int mode, String key, String iv, byte[] input) {
        if (transformation == null || key == null || iv == null) {
            throw new IllegalStateException("CryptoHelper is not attached");
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            String algorithm = transformation.split("/")[0];
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalStateException("crypt failed: " + e.getMessage(), e);
        }
    }

    private static String setting(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
