/*
 * Receives tagged log lines.
 */
package cn.com.chinatelecom.account.sdk;

/** Stand-in for the CtAuth SDK's trace logger. */
public interface TraceLogger {
    void info(String tag, String msg);
}
