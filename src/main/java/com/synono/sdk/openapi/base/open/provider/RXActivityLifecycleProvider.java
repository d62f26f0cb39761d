/*
 * A singleton that records the name of the last activity lifecycle callback it was given. Each on*
 * method only overwrites lastEvent, which is "" until the first call.
 */
package com.synono.sdk.openapi.base.open.provider;

/**
 * The last lifecycle event of the game's main activity, for work bound to that lifecycle.
 */
public class RXActivityLifecycleProvider {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final RXActivityLifecycleProvider instance = new RXActivityLifecycleProvider();
    private String lastEvent = "";

    public static RXActivityLifecycleProvider getInstance() {
        return instance;
    }

    /**
     * Gives one of the six event names, or "" before any call; earlier events are not kept.
     */
    public String getLastEvent() {
        return lastEvent;
    }

    public void onCreate() {
        lastEvent = "onCreate";
    }

    public void onStart() {
        lastEvent = "onStart";
    }

    public void onResume() {
        lastEvent = "onResume";
    }

    public void onPause() {
        lastEvent = "onPause";
    }

    public void onStop() {
        lastEvent = "onStop";
    }

    public void onDestroy() {
        lastEvent = "onDestroy";
    }
}
