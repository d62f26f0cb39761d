/*
 * Process-wide singleton, created eagerly, whose tid and key are public mutable fields that
 * callers read and write directly.
 */
package cn.m4399.operate;

/**
 * The tid and its key that the last "tid" action stored, one for the process.
 */
public final class TidInfo {
    private static final TidInfo instance = new TidInfo();

    public String tid;
    public String key;

    public static TidInfo getInstance() {
        return instance;
    }
}
