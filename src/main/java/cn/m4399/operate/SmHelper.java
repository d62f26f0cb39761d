/*
 * smId starts null and init only logs a debug line, so getSmId answers null until some caller
 * assigns the public field directly.
 */
package cn.m4399.operate;

/**
 * The device id of the device-fingerprint service (com.ishumei). That library is not in this
 * build (only fragments of it are in the tree, excluded), so there is no id: getSmId() answers
 * null and the device description leaves the optional key out.
 */
public class SmHelper {
    public String smId;

    public void init() {
        Logger.printDebug("Device fingerprint service not in this build, no sm id");
    }

    public String getSmId() {
        return smId;
    }
}
