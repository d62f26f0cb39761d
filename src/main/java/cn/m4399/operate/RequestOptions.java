/*
 * Chainable request options: both setters return this, as in new
 * RequestOptions().setCancelable(true).setContext(ctx). cancelable defaults to false and context
 * to null.
 */
package cn.m4399.operate;

import android.content.Context;

public final class RequestOptions {
    public boolean cancelable;
    public Context context;

    public RequestOptions() {
    }

    public RequestOptions setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public RequestOptions setContext(Context context) {
        this.context = context;
        return this;
    }

    public Context getContext() {
        return context;
    }
}
