/*
 * Gives the install a lasting random id, kept in the SDK preferences.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;
import android.text.TextUtils;

import com.synono.sdk.openapi.base.open.config.SPConstants;

import java.util.UUID;

public class UUIDUtils {

    /**
     * The install's id: made once, kept in the SDK preferences with the time it was made (seconds).
     */
    public static synchronized String getUUID(Context context) {
        SPUtils sp = SPUtils.getInstance(context);
        String uuid = sp.getString(SPConstants.SP_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            // 32 hex characters: a random UUID with its four dashes removed.
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.putString(SPConstants.SP_UUID, uuid);
            // The method is synchronized so two threads cannot both create an id; dividing by 1000
            // stores seconds.
            sp.putLong(SPConstants.SP_ACTIVE_TIME, TimeUtils.getTimeStamp() / 1000);
        }
        return uuid;
    }
}
