/*
 * Holds one process-wide context slot that callers set and read; it is null until something
 * assigns it.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * The context the Alipay internals run in, one for the process.
 */
public final class ContextHolder {
    private static final ContextHolder instance = new ContextHolder();

    public Context context;

    public static ContextHolder getInstance() {
        return instance;
    }

    public static Context getContext(ContextHolder holder) {
        return holder.context;
    }
}
