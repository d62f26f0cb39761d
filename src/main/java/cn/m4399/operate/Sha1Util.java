/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the digest as lowercase hex, or null for
 * null or empty input or any exception.
 */
package cn.m4399.operate;

import java.security.MessageDigest;

/**
 * Helper to compute SHA1.
 */
public final class Sha1Util {
    public static String sha1Hex(String rawSign) {
        try {
            if (android.text.TextUtils.isEmpty(rawSign)) {
                return null;
            }
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(rawSign.getBytes("UTF-8"));
            byte messageDigest[] = md.digest();
            StringBuilder sign = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // %02x prints a negative byte as unsigned, so each byte gives two digits and the
                // 20-byte digest gives 40 characters.
                sign.append(String.format("%02x", messageDigest[i]));
            }
            return sign.toString();
        } catch (Exception e) {
            return null;
        }
    }


}
