/*
 * Computes lowercase hex MD5 digests of files, strings and joined objects, and checks a file
 * against an expected digest. getFileMd5 streams the file through a DigestInputStream and formats
 * with digestToHex. getStringMd5 hashes the UTF-8 bytes and formats inline, and getObjectsMd5
 * joins the objects and reuses getStringMd5. Most failures return null instead of throwing.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * 校验文件md5是否与给定的md5值一致
     */
    public static boolean verifyFileMd5(String filePath, String md5) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        } else {
            // The comparison is case-sensitive against lowercase hex. A null md5 throws here
            // whenever the file exists.
            return md5.equals(getFileMd5(file));
        }
    }

    /**
     * 获取文件的md5值，读取出错时返回 null
     */
    public static String getFileMd5(File file) {
        if (file == null || !file.exists() || !file.canRead()) {
            return null;
        }

        // Directories pass the first check but fail isFile and return null.
        if (file.exists() && file.isFile()) {
            MessageDigest digest = null;
            DigestInputStream in = null;
            try {
                // If MD5 is unavailable, digest stays null, the read is skipped and
                // digestToHex(null) returns null.
                digest = MessageDigest.getInstance("MD5");
                in = new DigestInputStream(new FileInputStream(file), digest);
                byte[] buffer = new byte[16384];
                // The loop only drives the stream; each read feeds the bytes into the digest.
                while (in.read(buffer) != -1) {
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return digestToHex(digest);
        }
        return null;
    }

    public static String getStringMd5(String source) {
        if (source == null || source.length() == 0) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(source.getBytes(Charset.forName("UTF-8")));

            byte[] b = md5.digest();
            StringBuilder sb = new StringBuilder();
            for (int val : b) {
                // Java bytes are signed, so -1 becomes 255, written as ff. Values below 16 get a
                // leading zero: 10 becomes 0a, so each byte is always two characters.
                val = (val < 0) ? val + 256 : val;
                if (val < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(val));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 拼接各对象的字符串后计算md5
     */
    public static String getObjectsMd5(Object[] objects) {
        StringBuilder buffer = new StringBuilder();
        for (Object object : objects) {
            // Nulls add nothing: {"a", null, 1} hashes "a1". An empty result makes getStringMd5
            // return null.
            buffer.append(null == object ? "" : String.valueOf(object));
        }
        return getStringMd5(buffer.toString());
    }

    /**
     * digest() finishes and resets the MessageDigest, so a second call on the same instance hashes
     * empty input. Single hex digits are padded with a zero.
     */
    public static String digestToHex(MessageDigest digest) {
        if (digest == null) {
            return null;
        }

        byte[] b = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte element : b) {
            if (Integer.toHexString(0xFF & element).length() == 1) {
                sb.append("0").append(Integer.toHexString(0xFF & element));
            } else {
                sb.append(Integer.toHexString(0xFF & element));
            }
        }
        return sb.toString();
    }
}
