/*
 * The client-side view that RPC dispatch reads; ServiceCache parses getPolicy's content only while
 * isEnabled is true.
 */
package cn.m4399.operate;

/**
 * What the Alipay RPC client works with (ClientEnvironment): its key, its settings store, whether
 * it is enabled and the response it holds.
 */
public interface SdkConfig {
    String getKey();

    ProfileStore getSettings();

    boolean isEnabled();

    HttpResponse2 getPolicy();
}
