/*
 * Makes one random UUID when the class loads and hands the same string to every caller for the
 * life of the process.
 */
package com.synono.sdk.openapi.union;

import java.util.UUID;

/**
 * One trace id per process launch, sent with the BI reports so that one launch's events can be
 * told apart.
 */
public class TraceManager {
    private static final TraceManager instance = new TraceManager();
    private final String traceId = UUID.randomUUID().toString();

    public static TraceManager getInstance() {
        return instance;
    }

    public String getTraceId() {
        return traceId;
    }
}
