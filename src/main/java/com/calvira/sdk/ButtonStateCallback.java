package com.calvira.sdk;

/**
 * A dialog whose submit button is disabled while its request runs; the login page enables it
 * again when the request ends without a login.
 */
public interface ButtonStateCallback {
    void enableRegisterButton();
}
