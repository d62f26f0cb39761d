/*
 * Holds the charset name used for request content types and as the fallback when decoding
 * responses.
 */
package cn.m4399.operate.support.network;

public final class Charsets {

    public static final String UTF8 = "UTF-8";
}
