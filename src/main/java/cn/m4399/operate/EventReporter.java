/*
 * Encrypts a module id and stores it in the named preference file under the event type key. An
 * empty name or type, or a null context, skips the write; failures are swallowed, and calls run
 * one at a time.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件上报类
 */
public final class EventReporter {

    /**
     * 上报事件
     */
    public synchronized static void report(Context context, String spName, String eventType, String modId) {
        if (MapUtils.isEmpty(spName)
                || MapUtils.isEmpty(eventType)
                || context == null) {
            return;
        }

        try {
            String data = Encryptor.encrypt(Encryptor.getKey(), modId);
            Map<String, String> map = new HashMap<>();
            map.put(eventType, data);
            PreferenceUtils.putStrings(context, spName, map);
        } catch (Throwable e) {
        }
    }
}
