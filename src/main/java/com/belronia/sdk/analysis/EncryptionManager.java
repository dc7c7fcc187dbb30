/*
 * Holds the one shared Encryptor that EventReporter encrypts upload batches with; encryptor must
 * be assigned before init passes the application on to it.
 */
package com.belronia.sdk.analysis;

import android.app.Application;

public final class EncryptionManager {
    public static final EncryptionManager instance = new EncryptionManager();

    public Encryptor encryptor;

    public void init(Application application) {
        encryptor.init(application);
    }
}
