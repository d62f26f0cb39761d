package cn.m4399.operate;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUtils {
    /**
     * 默认编码UTF-8
     * @param s 需要编码的字符串
     * @return 返回utf8 编码后的字符串
     */
    public static String urlEncode(String s) {
        try {
            // If UTF-8 encoding fails, the input is returned unchanged.
            s = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error(e.getMessage());
        }
        return s;
    }

    /**
     * 字符串进行URL安全的base64编码，不换行
     * @param s 需要编码的字符串
     * @return 返回base64 编码后的字符串
     */
    public static String base64Encode(CharSequence s) {
        // Uses the platform default charset; the output has no line breaks and uses '-' and '_'
        // instead of '+' and '/'.
        return Base64.encodeToString(s.toString().getBytes(), Base64.NO_WRAP + Base64.URL_SAFE);
    }

    /**
     * 将均以拼接成一个字符串 并对字符串进行base64编码
     * @param args 需要编码的数组
     * @return 返回对一个拼接后的字符串进行base64处理后的值
     */
    public static String joinBase64(Object[] args) {
        StringBuilder builder = new StringBuilder();
        for (Object s : args) {
            // Null elements add nothing and there is no separator, so ["a", null, 1] encodes "a1".
            builder.append(s == null ? "" : String.valueOf(s));
        }
        return base64Encode(builder.toString());
    }
}
