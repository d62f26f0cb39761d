/*
 * A single eager instance; onEvent and track are the same call, and each sends a BI event with no
 * params, so the event carries only its name and the common fields.
 */
package com.synono.sdk.openapi.union;

/**
 * Counts the SDK's API calls (sdk_init, sdk_login, ad_show_*, ...) as BI events.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void onEvent(String event) {
        BiStatistics.onEvent(event, null);
    }

    public void track(String event) {
        onEvent(event);
    }
}
