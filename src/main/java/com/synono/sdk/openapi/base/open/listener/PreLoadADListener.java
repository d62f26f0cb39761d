/*
 * Progress and error callbacks that every ADBaseProxy preload method takes, from the moment
 * loading begins to its result.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface PreLoadADListener {
    void onPreWillLoad();

    void onPerLoadSuccess();

    void onPerLoadFailure(int errorCode, String errorMsg);

    void onPreError(int errorCode, String errorMsg);

    void onError(int errorCode, String errorMsg);
}
