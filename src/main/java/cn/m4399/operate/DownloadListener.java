/*
 * DownloadTask calls onStart before its work, onProgress for each chunk read, and onFinished once
 * with the Result.
 */
package cn.m4399.operate;

/**
 * Hears a DownloadTask: its start, progress (bytes done, bytes total) and result.
 */
public interface DownloadListener<T> {
    void onStart();

    void onProgress(long... values);

    void onFinished(Result<T> result);
}
