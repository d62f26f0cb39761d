/*
 * onProgress has an empty default, so implementers must supply only onStart and onFinished; its
 * varargs carry whatever values the step reports.
 */
package cn.m4399.operate;

/**
 * Hears an upgrade step (check, download, install): start, progress values, and the end with a
 * status code (0 success), a message and the step's data.
 */
public interface UpgradeProgress<T> {
    void onStart();

    /** Steps without progress (the check) need not hear it. */
    default void onProgress(long... values) {
    }

    void onFinished(int code, String message, T data);
}
