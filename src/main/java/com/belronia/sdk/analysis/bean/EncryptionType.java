/*
 * Either DES3 or no encryption; EventReporter sends the constant's name as the encryptType form
 * field.
 */
package com.belronia.sdk.analysis.bean;

public enum EncryptionType {
    DES3,
    NO_ENCRYPTION
}
