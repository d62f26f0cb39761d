/*
 * Removes every notification this app has posted, and does nothing if the system service is
 * unavailable.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    public static void cancelAllNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
