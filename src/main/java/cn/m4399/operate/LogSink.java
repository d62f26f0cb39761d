/*
 * Single-method interface whose boolean result reports whether sending succeeded.
 */
package cn.m4399.operate;

/**
 * Where LogFileCleaner sends the newest old log file, as an error report (JSON text) before the
 * old files are deleted; answers whether it was sent.
 */
public interface LogSink {
    boolean send(String report);
}
