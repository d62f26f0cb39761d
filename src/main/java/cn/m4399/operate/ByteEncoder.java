/*
 * Encodes bytes to Base64 text with no line breaks and decodes that text back to bytes.
 */
package cn.m4399.operate;

import android.util.Base64;

/**
 * Bytes as text and back (DesEdeCipher's cipher text): Base64 on one line.
 */
public final class ByteEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        // Malformed Base64 makes decode throw IllegalArgumentException.
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
