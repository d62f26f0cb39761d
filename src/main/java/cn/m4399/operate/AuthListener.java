/*
 * Callback for one-tap login steps, receiving a numeric code and a message.
 */
package cn.m4399.operate;

/**
 * Told the outcome of a one-tap login step (init, support check): code 0 is success.
 */
public interface AuthListener {
    void onResult(long code, String message);
}
