/*
 * Receives one JSON result text.
 */
package cn.com.chinatelecom.account.sdk;

/** Stand-in for the CtAuth SDK's answer listener (JSON text). */
public interface ResultListener {
    void onResult(String result);
}
