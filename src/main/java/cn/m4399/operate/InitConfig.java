/*
 * Holds the one-tap login's app key; the setter returns this for chaining, and getAppId hands back
 * the same key.
 */
package cn.m4399.operate;

/**
 * The one-tap login's settings from the game: its app key, sent as the client id.
 */
public class InitConfig {
    public String appKey;

    public InitConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getAppId() {
        return appKey;
    }
}
