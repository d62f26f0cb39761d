/*
 * Abstract callbacks for one request; BaseApiManager calls exactly one of onSuccess or onFailure,
 * then onFinish.
 */
package com.synono.sdk.openapi.base.open.http.network;

/**
 * The outcome of one API request: onSuccess with the answer's data, or onFailure with a code (the
 * server's, the HTTP status, or -1 without network); then onFinish either way.
 */
public abstract class HttpResultObserver<T> {

    public abstract void onSuccess(T data);

    public abstract void onFailure(int code, Throwable throwable);

    public abstract void onFinish();
}
