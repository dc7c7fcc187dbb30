package com.belronia.sdk.analysis;

import android.app.Application;

public interface Encryptor {
    void init(Application application);

    /** Returns the encrypted content, or null when it could not be encrypted. */
    String encrypt(String content);
}
