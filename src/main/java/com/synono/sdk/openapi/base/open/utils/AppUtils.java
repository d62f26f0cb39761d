/*
 * A one-line shortcut to the application base Context held by the JYSDK singleton.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;

import com.synono.sdk.openapi.JYSDK;

public class AppUtils {

    /**
     * The application's base context, as the SDK received it.
     */
    public static Context getContext() {
        return JYSDK.getInstance().getApplicationBaseContext();
    }
}
