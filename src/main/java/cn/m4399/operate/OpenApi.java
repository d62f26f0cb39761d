/*
 * Two static helpers for outgoing open-api values: one Base64-encodes a key-prefixed value, and
 * the other sorts the parameters and appends an MD5 signature.
 */
package cn.m4399.operate;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * How the SDK dresses values for the open api: personal data (phone, real name, id number) is
 * sent as Base64 of the field's key followed by the value; signed requests carry "sign", the MD5
 * of the url, the parameters in key order and the signing key.
 */
public final class OpenApi {
    private OpenApi() {
    }

    public static String wrapBase64(String key, String value) {
        // A null value encodes the key alone, and NO_WRAP keeps the output on one line.
        String text = key + (value == null ? "" : value);
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The params with "sign" added (the params map itself is not changed). */
    public static Map<String, String> signParams(String url, Map<String, String> params, String signKey) {
        // Natural string order fixes the signing order, however params was built.
        TreeMap<String, String> sorted = new TreeMap<>(params);
        StringBuilder source = new StringBuilder(url);
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            // Pairs are joined with no separator: url "u", params {b=2, a=1} and key "k" give the
            // source "ua=1b=2k".
            source.append(e.getKey()).append('=').append(e.getValue());
        }
        source.append(signKey);
        // A sign already in params is part of the source and is then replaced.
        sorted.put("sign", Md5Utils.getStringMd5(source.toString()));
        return sorted;
    }
}
