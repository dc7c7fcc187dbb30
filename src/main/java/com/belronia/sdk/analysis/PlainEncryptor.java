/*
 * Pass-through Encryptor: encrypt returns its input unchanged and never null, and EventReporter
 * marks its batches NO_ENCRYPTION based on this class.
 */
package com.belronia.sdk.analysis;

import android.app.Application;

/** Sends events unencrypted (EncryptionType.NO_ENCRYPTION). */
public final class PlainEncryptor implements Encryptor {
    @Override
    public void init(Application application) {
    }

    @Override
    public String encrypt(String content) {
        return content;
    }
}
