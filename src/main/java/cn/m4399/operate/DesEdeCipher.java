/*
 * Encrypts and decrypts with Triple DES in CBC mode with PKCS5 padding, using the raw key string.
 * The string wrappers turn ciphertext into text and back through ByteEncoder. Every method catches
 * all exceptions and returns null instead, so callers must check for null.
 */
package cn.m4399.operate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DesEdeCipher {
    /**
     * Public and mutable, so a change here affects every later encrypt and decrypt call; both
     * directions must use the same transformation.
     */
    public static String transformation = "DESede/CBC/PKCS5Padding";

    public static byte[] encrypt(String key, byte[] data) {
        byte[] encryptedData = null;

        try {
            // The key is the string's default-charset bytes used as they are, so a key of invalid
            // DESede length makes init throw and the method return null.
            SecretKeySpec skeyspec = new SecretKeySpec(key.getBytes(), "DESede");
            // Encrypt and decrypt build the same fixed IV, which is what lets decrypt reverse
            // encrypt's output.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);

            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, skeyspec, iv);
            encryptedData = cipher.doFinal(data);
        } catch (Exception e) {
        }

        return encryptedData;
    }

    public static byte[] decrypt(String key, byte[] data) {
        byte[] result = null;

        try {
            SecretKeySpec skeyspec = new SecretKeySpec(key.getBytes(), "DESede");
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);

            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, skeyspec, iv);
            result = cipher.doFinal(data);
        } catch (Exception e) {
        }

        return result;
    }

    public static String encryptString(String key, String data) {
        String result = null;

        try {
            // A null data string throws inside the try, so the method returns null instead of
            // propagating.
            byte[] encryptedData = encrypt(key, data.getBytes());
            result = ByteEncoder.encode(encryptedData);
        } catch (Exception e) {
        }

        return result;
    }

    public static String decryptString(String key, String data) {
        String result = null;

        try {
            byte[] encryptedData = ByteEncoder.decode(data);
            byte[] clearBytes = decrypt(key, encryptedData);
            // Decodes with the platform default charset, the same one encryptString used for
            // getBytes; a null from decrypt makes this line throw, and the result stays null.
            result = new String(clearBytes);
        } catch (Exception e) {
        }

        return result;
    }
}
