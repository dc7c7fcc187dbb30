/*
 * Encodes a string to bytes in the given charset; a null content throws NullPointerException.
 */
package com.belronia.sdk.analysis;

import java.nio.charset.Charset;

public final class StringBytesConverter {
    public static byte[] toBytes(String content, Charset charset) {
        return content.getBytes(charset);
    }
}
