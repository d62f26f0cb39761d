/*
 * A singleton that records only the fragment destroy event. lastEvent is "" until onDestroy and
 * "onDestroy" after that, since nothing in this class resets it.
 */
package com.synono.sdk.openapi.base.open.provider;

/**
 * The last lifecycle event of the SDK's fragments, for work bound to that lifecycle.
 */
public class RXFragmentLifecycleProvider {
    private static final RXFragmentLifecycleProvider instance = new RXFragmentLifecycleProvider();
    private String lastEvent = "";

    public static RXFragmentLifecycleProvider getInstance() {
        return instance;
    }

    public String getLastEvent() {
        return lastEvent;
    }

    public void onDestroy() {
        lastEvent = "onDestroy";
    }
}
