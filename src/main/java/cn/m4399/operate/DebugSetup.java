/*
 * Turns debugging on or off for the SDK by setting the options' flag and the logger, then logs the
 * change.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * Applies the game's debug switch: SDK logging and the options' debuggable flag.
 */
public class DebugSetup {
    public void setup(Context context, boolean debug) {
        SdkContext.getOptions().setDebuggable(debug);
        Logger.setEnabled(debug);
        Logger.printDebug("debug %s for %s", debug, context.getPackageName());
    }
}
