/*
 * All state is static and every public entry point is synchronized on the class, so events from
 * any thread are queued or sent in call order. init sets the common fields, onEvent builds an
 * event map, and start releases the queue. send only writes the merged map to the debug log.
 */
package com.synono.sdk.openapi.union;

import android.content.Context;
import android.os.Bundle;

import com.synono.sdk.openapi.base.open.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The BI statistics: events are held until statistics are started (after the user agreed, or at
 * once on channels that need no consent), then each is logged with the launch's common fields.
 */
public class BiStatistics {
    private static final List<Map<String, Object>> pending = new ArrayList<>();
    private static Bundle common = new Bundle();
    private static boolean started;

    public static synchronized void init(Context context, Bundle params) {
        // Copies the bundle, so later changes to the caller's bundle are not seen. A later init
        // replaces the fields for events sent after it, including queued ones.
        common = new Bundle(params);
    }

    public static synchronized void start() {
        started = true;
        for (Map<String, Object> event : pending) {
            send(event);
        }
        pending.clear();
    }

    public static synchronized void onEvent(String name, Map<String, Object> params) {
        Map<String, Object> event = new HashMap<>();
        if (params != null) {
            event.putAll(params);
        }
        // Set after the caller's params, so a param named event is overwritten.
        event.put("event", name);
        if (started) {
            send(event);
        } else {
            pending.add(event);
        }
    }

    private static void send(Map<String, Object> event) {
        for (String key : common.keySet()) {
            // Common fields win over event keys of the same name.
            event.put(key, common.get(key));
        }
        LogUtils.d("BI " + event);
    }
}
